/*
 * Holds the eleven string fields of an input record as a plain mutable bean: every field is public
 * and also has a getter and setter, and toString prints all of them in declaration order.
 */
package com.lornelix.ccbjhzf.bean;

/**
 * No field has an initializer, so each one is null until assigned and callers must check for null
 * before using a value.
 */
public class InputStructByte {
    /**
     * Fields are public, so code may assign them directly; the setters do the same plain
     * assignment with no validation or trimming.
     */
    public String tpdu;
    public String batchNo;
    public String posTraceNo;
    public String addres;
    public String transType;
    public String merchantNum;
    public String ternimalNum;
    /**
     * The amount is kept as text; nothing here parses it or checks its format.
     */
    public String transAmount;
    public String cashTraceNum;
    public String outRequestNo;
    public String qrPayCode;

    public String getAddres() {
        return addres;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public String getPosTraceNo() {
        return posTraceNo;
    }

    public void setPosTraceNo(String posTraceNo) {
        this.posTraceNo = posTraceNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getTpdu() {
        return tpdu;
    }

    public void setTpdu(String tpdu) {
        this.tpdu = tpdu;
    }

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

    @Override
    public String toString() {
        // Unset fields concatenate as the text null, so an unassigned tpdu prints as tpdu='null'
        // and cannot be told apart from a field holding the string null. Values go inside single
        // quotes with no escaping, so a quote inside a value is printed as is.
        return "InputStructByte{" +
                "tpdu='" + tpdu + '\'' +
                ", batchNo='" + batchNo + '\'' +
                ", posTraceNo='" + posTraceNo + '\'' +
                ", addres='" + addres + '\'' +
                ", transType='" + transType + '\'' +
                ", merchantNum='" + merchantNum + '\'' +
                ", ternimalNum='" + ternimalNum + '\'' +
                ", transAmount='" + transAmount + '\'' +
                ", cashTraceNum='" + cashTraceNum + '\'' +
                ", outRequestNo='" + outRequestNo + '\'' +
                ", qrPayCode='" + qrPayCode + '\'' +
                '}';
    }
}
