package com.lornelix.trans;

import com.lornelix.ccbjhzf.bean.OutputStructByte;
import com.lornelix.constants.GlobalConstants;
import com.lornelix.struct.InputStructByte;
import com.lornelix.utils.ByteUtils;
import com.lornelix.utils.LoggUtils;
import com.lornelix.utils.QrTransUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Entry of the gateway QR transactions (HTTPS, PKCS#7-signed): one instance runs one transaction.
 */
public class CcbTrans {

    /** Absolute path of the native crypto library JFun loads; setting "ccbtrans.dllPath". */
    public static String dllPath = System.getProperty("ccbtrans.dllPath",
            new java.io.File("libjfun.so").getAbsolutePath());
    /** Log level; setting "ccbtrans.logLvl". */
    public static int logLvl = Integer.getInteger("ccbtrans.logLvl", 0);

    private InputStructByte input;
    private final OutputStructByte output = new OutputStructByte();

    public InputStructByte getIntput() {
        return input;
    }

    public OutputStructByte getOutput() {
        return output;
    }

    /**
     * Runs the transaction named by in.transType: 97 pay with the customer's code, 93 merchant QR
     * order, 94 refund, 98 pay query, 95 order query, 96 refund query. The result is in the
     * returned output (rspCode "00" success).
     */
    public OutputStructByte MisPosTrans(InputStructByte in) {
        input = in;
        if (in == null || in.transType == null) {
            output.rspCode = "ZZ";
            output.rspMessage = "输入参数有误!";
            return output;
        }
        // 交易日期时间(BCD)与流水号
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        setBcd(GlobalConstants.PosCom.stTrans.TradeDate, now.substring(0, 8));
        setBcd(GlobalConstants.PosCom.stTrans.TradeTime, now.substring(8));
        Func.TraceNoInc();
        GlobalConstants.PosCom.stTrans.lTraceNo = GlobalConstants.gCtrlParam.lTraceNo;
        GlobalConstants.PosCom.stTrans.lNowBatchNum = GlobalConstants.gCtrlParam.lNowBatchNum;
        ByteUtils.memset(GlobalConstants.PosCom.stTrans.MainAcc, 0, GlobalConstants.PosCom.stTrans.MainAcc.length);

        QrTransUtils utils = new QrTransUtils();
        int ret;
        String t = in.transType;
        if ("97".equals(t)) {
            ret = utils.UnionPayPostive(in.qrPayCode == null ? new byte[0] : in.qrPayCode.getBytes(), this);
        } else if ("93".equals(t)) {
            ret = utils.UnionPayNegative(this);
        } else if ("94".equals(t)) {
            ret = utils.UnionPayRefund(this);
        } else if ("98".equals(t)) {
            ret = utils.UnionQuery(0, this);
        } else if ("95".equals(t)) {
            ret = utils.UnionQuery(1, this);
        } else if ("96".equals(t)) {
            ret = utils.UnionQuery(2, this);
        } else {
            output.rspCode = "ZZ";
            output.rspMessage = "交易ID不存在";
            return output;
        }
        LoggUtils.logger("交易" + t + "返回:" + ret + " " + output.rspCode + " " + output.rspMessage);
        if (output.rspCode.length() == 0) {
            output.rspCode = "XX";
            output.rspMessage = output.rspMessage.length() == 0 ? "未知错误" : output.rspMessage;
        }
        return output;
    }

    private static void setBcd(byte[] dest, String digits) {
        for (int i = 0; i < dest.length && i * 2 + 1 < digits.length(); i++) {
            dest[i] = (byte) (((digits.charAt(i * 2) - '0') << 4) | (digits.charAt(i * 2 + 1) - '0'));
        }
    }
}
