package com.lornelix.struct;

/**
 * Shared POS working data (GlobalConstants.PosCom).
 */
public class PosCom {
    public LogStrc stTrans = new LogStrc();        /* 当前交易 */
    public byte[] ThirdBillNO = new byte[64];      /* 第三方订单号 */
    public byte[] TellerNO = new byte[64];         /* 收银单号 */
    public byte[] scandatabuf = new byte[128];     /* 扫码数据 */
}
