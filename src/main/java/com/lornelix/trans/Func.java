/*
 * Advances the shared trace number, wrapping it back to 1 outside 1..999999, and saves the control
 * parameters after each change.
 */
package com.lornelix.trans;

import com.lornelix.constants.GlobalConstants;

public class Func {

    public static void TraceNoInc() {
        GlobalConstants.gCtrlParam.lTraceNo++;
        if(GlobalConstants.gCtrlParam.lTraceNo <= 0 || GlobalConstants.gCtrlParam.lTraceNo > 999999) {
            GlobalConstants.gCtrlParam.lTraceNo = 1;
        }
        File.SaveCtrlParam();
    }
}
