package com.lornelix.struct;

/**
 * The current transaction's record (C struct port; byte[] fields are NUL-terminated text or BCD).
 */
public class LogStrc {
    public byte[] szRespCode = new byte[4];     /* 响应码 */
    public byte[] TradeDate = new byte[4];      /* 交易日期 BCD YYYYMMDD */
    public byte[] TradeTime = new byte[3];      /* 交易时间 BCD hhmmss */
    public byte[] MainAcc = new byte[64];       /* 付款码 */
    public byte[] BillNO = new byte[64];        /* 订单号 */
    public int Trans_id;                        /* 交易ID */
    public int SecTransId;                      /* 子交易ID */
    public byte[] EntryMode = new byte[4];      /* 输入方式 */
    public int PrnLanguage;                     /* 打印语言 */
    public long OldTraceNo;                     /* 原流水号 */
    public long lTraceNo;                       /* 流水号 */
    public long lNowBatchNum;                   /* 批次号 */
    public byte[] OldSysRefNo = new byte[32];   /* 原参考号 */
    public byte[] ResProcCode = new byte[4];    /* 处理码 */
    public byte[] TradeAmount = new byte[13];   /* 交易金额, ASCII 分 */
    public byte[] BillAmount = new byte[13];    /* 订单金额, ASCII 分 */
}
