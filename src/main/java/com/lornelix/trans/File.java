package com.lornelix.trans;

import com.lornelix.constants.FileConstants;
import com.lornelix.constants.GlobalConstants;
import com.lornelix.utils.CommonConvert;
import com.lornelix.utils.FileApi;

/**
 * Saving of the terminal's control parameters.
 */
public class File {

    /**
     * Writes the batch and trace numbers of gCtrlParam to CtrlParamFile in the app directory
     * (GlobalConstants.CurAppDir, or the working directory when that is empty).
     * Returns FileApi's result, 0 on success.
     */
    public static int SaveCtrlParam() {
        String text = "lNowBatchNum=" + GlobalConstants.gCtrlParam.lNowBatchNum + "\r\n"
                + "lTraceNo=" + GlobalConstants.gCtrlParam.lTraceNo + "\r\n";
        byte[] buf = CommonConvert.StringToBytes(text);
        String dir = FileApi.getAppDataPath();
        String name = dir == null || dir.length() == 0 ? FileConstants.CtrlPARAMFILE
                : dir + java.io.File.separator + FileConstants.CtrlPARAMFILE;
        return FileApi.SaveWholeFile_Api(name, buf, buf.length);
    }
}
