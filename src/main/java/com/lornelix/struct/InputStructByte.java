/*
 * Holds the string fields of one incoming transaction request as a plain bean. Callers fill it
 * through the public fields or the setters and read it back through the getters, with no
 * validation or conversion anywhere, so any field may be null. Unlike the byte-layout classes in
 * this package, it implements no serialization.
 */
package com.lornelix.struct;

/**
 *交易传入信息结构体
 */
public class InputStructByte {

    public String transType;//交易类型
    public String merchantNum;//商户号
    public String ternimalNum;//终端号
    public String netTerminal;//网关终端号
    public String certificateCode;//记账凭证号
    public String printKey;//打印流水号
    public String transAmount;//交易金额
    public String cashTraceNum;//交易流水号
    public String outRequestNo;//外部订单号
    public String qrPayCode;//二维码授权码
    /**
     * Has a getter and a setter, but it is the one field that toString leaves out.
     */
    public String payExpir;//过期控制时间的

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getMerchantNum() {
        return merchantNum;
    }

    public void setMerchantNum(String merchantNum) {
        this.merchantNum = merchantNum;
    }

    public String getTernimalNum() {
        return ternimalNum;
    }

    public void setTernimalNum(String ternimalNum) {
        this.ternimalNum = ternimalNum;
    }

    public String getNetTerminal() {
        return netTerminal;
    }

    public void setNetTerminal(String netTerminal) {
        this.netTerminal = netTerminal;
    }

    public String getCertificateCode() {
        return certificateCode;
    }

    public void setCertificateCode(String certificateCode) {
        this.certificateCode = certificateCode;
    }

    public String getPrintKey() {
        return printKey;
    }

    public void setPrintKey(String printKey) {
        this.printKey = printKey;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getCashTraceNum() {
        return cashTraceNum;
    }

    public void setCashTraceNum(String cashTraceNum) {
        this.cashTraceNum = cashTraceNum;
    }

    public String getOutRequestNo() {
        return outRequestNo;
    }

    public void setOutRequestNo(String outRequestNo) {
        this.outRequestNo = outRequestNo;
    }

    public String getQrPayCode() {
        return qrPayCode;
    }

    public void setQrPayCode(String qrPayCode) {
        this.qrPayCode = qrPayCode;
    }

    public String getPayExpir() {
        return payExpir;
    }

    public void setPayExpir(String payExpir) {
        this.payExpir = payExpir;
    }

    /**
     * Returns printKey, the same value as getPrintKey. No separate key field exists, so setting
     * printKey changes both results.
     */
    public String getPrikeyPem() {
        return printKey;
    }
    /**
     * Returns certificateCode, the same value as getCertificateCode, so the two getters never
     * differ.
     */
    public String getCertPem() {
        return certificateCode;
    }

    @Override
    public String toString() {
        // Builds a single line of name='value' pairs in field declaration order. Null fields print
        // as the word null inside the quotes, and payExpir is not included.
        return "InputStructByte{" +
                "transType='" + transType + '\'' +
                ", merchantNum='" + merchantNum + '\'' +
                ", ternimalNum='" + ternimalNum + '\'' +
                ", netTerminal='" + netTerminal + '\'' +
                ", certificateCode='" + certificateCode + '\'' +
                ", printKey='" + printKey + '\'' +
                ", transAmount='" + transAmount + '\'' +
                ", cashTraceNum='" + cashTraceNum + '\'' +
                ", outRequestNo='" + outRequestNo + '\'' +
                ", qrPayCode='" + qrPayCode + '\'' +
                '}';
    }
}
