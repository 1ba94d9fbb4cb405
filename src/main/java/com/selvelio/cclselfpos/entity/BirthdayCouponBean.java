/*
 * Holds a birthday pricing reply as plain fields with getters and setters and no logic; the two
 * prices are boxed Double, so they can be null, while the int fields read 0 when never set.
 */
package com.selvelio.cclselfpos.entity;

public class BirthdayCouponBean {

    /**
     * p_price : 118.0
     * p_bdprice : 201.4
     * p_code : 120
     * p_message
     */

    private int isbday;
    private String billdate;
    /**
     * Null until set; unboxing it into a double throws a NullPointerException.
     */
    private Double p_price;
    private Double p_bdprice;
    /**
     * Primitive, so an absent code reads as 0 and cannot be told apart from a real 0.
     */
    private int p_code;
    private String p_message;
    private String code;

    public int getIsbday() {
        return isbday;
    }

    public void setIsbday(int isbday) {
        this.isbday = isbday;
    }

    public String getBilldate() {
        return billdate;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public Double getP_price() {
        return p_price;
    }

    public void setP_price(Double p_price) {
        this.p_price = p_price;
    }

    public int getP_code() {
        return p_code;
    }

    public void setP_code(int p_code) {
        this.p_code = p_code;
    }

    public String getP_message() {
        return p_message;
    }

    public void setP_message(String p_message) {
        this.p_message = p_message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getP_bdprice() {
        return p_bdprice;
    }

    public void setP_bdprice(Double p_bdprice) {
        this.p_bdprice = p_bdprice;
    }
}
