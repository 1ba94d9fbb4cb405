package com.lornelix.struct;

/**
 * Terminal control parameters (GlobalConstants.gCtrlParam).
 */
public class TControlParam {

    /** One host entry of the comm table. */
    public static class CommParam {
        public byte[] Domain = new byte[64];   /* 域名 */
        public byte IfDomain;                  /* 是否用域名 */
        public int IfUseSSL;                   /* 是否SSL */
        public byte[] IP1 = new byte[16];
        public byte[] PORT1 = new byte[6];
        public byte[] IP2 = new byte[16];
        public byte[] PORT2 = new byte[6];
    }

    public byte[] NetTerminalSN = new byte[32];    /* 网关终端号 */
    public byte[] MerchantNo = new byte[16];       /* 商户号 */
    public byte[] TerminalNo = new byte[9];        /* 终端号 */
    public byte[] MerchCounterNO = new byte[5];    /* 柜台号 */
    public long lNowBatchNum = 1;                  /* 批次号 */
    public long lTraceNo = 1;                      /* 流水号 */
    public int TradeTimeoutS = 60;                 /* 交易超时(秒) */
    public int GateStatus;
    /** 0 TMS, 1 trade, 2 gateway */
    public CommParam[] Comm = {new CommParam(), new CommParam(), new CommParam()};
    public byte[] HDQmerchID = new byte[32];
    public byte[] HDQstorID = new byte[32];
    public HuiDQInfo tHDQ = new HuiDQInfo();
}
