/*
 * Holds the fourteen string fields of a response record as a mutable bean with public fields,
 * getter and setter pairs and a toString that prints every field. Fields start as empty strings,
 * and a second constructor fills only the response code and message.
 */
package com.lornelix.ccbjhzf.bean;

/**
 * Several names differ from the input bean, such as batchNum against batchNo and terminalNum
 * against ternimalNum, so copying between the two must map fields by hand.
 */
public class OutputStructByte {
    /**
     * Every field defaults to the empty string rather than null, so reading or concatenating a
     * field that was never set gives "" instead of failing; only an explicit set to null brings
     * null back.
     */
    public String rspCode = "";
    public String rspMessage = "";
    public String merchantNum = "";
    public String terminalNum = "";
    public String batchNum = "";
    public String posTraceNum = "";
    public String transDateTime = "";
    public String hostTrace = "";
    /**
     * Amount, date-time and status are all free text; no format, length or range is enforced here.
     */
    public String transAmount = "";
    public String cashTraceNum = "";
    public String status = "";
    public String qrType = "";
    public String qrCode = "";
    public String remark = "";

    /**
     * Leaves all fourteen fields as empty strings.
     */
    public OutputStructByte() {
    }

    /**
     * Sets the code and message and leaves the other twelve fields at their empty-string defaults,
     * e.g. new OutputStructByte(code, msg) still gives qrCode equal to "".
     */
    public OutputStructByte(String rspCode, String rspMessage) {
        this.rspCode = rspCode;
        this.rspMessage = rspMessage;
    }

    public String getRspCode() {
        return rspCode;
    }

    public void setRspCode(String rspCode) {
        this.rspCode = rspCode;
    }

    public String getRspMessage() {
        return rspMessage;
    }

    public void setRspMessage(String rspMessage) {
        this.rspMessage = rspMessage;
    }

    public String getMerchantNum() {
        return merchantNum;
    }

    public void setMerchantNum(String merchantNum) {
        this.merchantNum = merchantNum;
    }

    public String getTerminalNum() {
        return terminalNum;
    }

    public void setTerminalNum(String terminalNum) {
        this.terminalNum = terminalNum;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public String getPosTraceNum() {
        return posTraceNum;
    }

    public void setPosTraceNum(String posTraceNum) {
        this.posTraceNum = posTraceNum;
    }

    public String getTransDateTime() {
        return transDateTime;
    }

    public void setTransDateTime(String transDateTime) {
        this.transDateTime = transDateTime;
    }

    public String getHostTrace() {
        return hostTrace;
    }

    public void setHostTrace(String hostTrace) {
        this.hostTrace = hostTrace;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQrType() {
        return qrType;
    }

    public void setQrType(String qrType) {
        this.qrType = qrType;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // An unset field prints with empty quotes, e.g. remark='', while a field set to null
        // prints as remark='null'.
        return "OutputStructByte{" +
                "rspCode='" + rspCode + '\'' +
                ", rspMessage='" + rspMessage + '\'' +
                ", merchantNum='" + merchantNum + '\'' +
                ", terminalNum='" + terminalNum + '\'' +
                ", batchNum='" + batchNum + '\'' +
                ", posTraceNum='" + posTraceNum + '\'' +
                ", transDateTime='" + transDateTime + '\'' +
                ", hostTrace='" + hostTrace + '\'' +
                ", transAmount='" + transAmount + '\'' +
                ", cashTraceNum='" + cashTraceNum + '\'' +
                ", status='" + status + '\'' +
                ", qrType='" + qrType + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
