/*
 * Carries the result of applying one coupon: a code and message, the payment way it maps to, the
 * remaining and deducted amounts, flags, notes and a list of repriced products. It only stores and
 * returns values; primitive fields read 0 when never set and the string and list fields stay null.
 */
package com.selvelio.cclselfpos.entity;

import java.util.List;

public class CouponBean {

    /**
     * p_code : 159
     * p_message : 优惠券可减金额：-8.50，最低订单金额：
     * paytype : 1
     * paywayid : 99
     * paywayname : 优惠券
     * remain : 100.00
     * deduction_amount : -8.50
     * validity : 付款之前
     */

    private int p_code;
    private String p_message;
    private int paytype;
    private int paywayid;
    private String paywayname;
    private double remain;
    /**
     * Kept with the sign the reply carries, so when it is negative, as in the sample above, adding
     * it to a total lowers that total.
     */
    private double deduction_amount;
    private String validity;
    private int haspayed;
    private int hastips;
    private String notes;
    private int over_promo;
    /**
     * The getter hands back this same list reference, so a change made through it is seen by every
     * holder of this bean.
     */
    private List<Product> new_pricetrue;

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

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public int getPaywayid() {
        return paywayid;
    }

    public void setPaywayid(int paywayid) {
        this.paywayid = paywayid;
    }

    public String getPaywayname() {
        return paywayname;
    }

    public void setPaywayname(String paywayname) {
        this.paywayname = paywayname;
    }

    public double getRemain() {
        return remain;
    }

    public void setRemain(double remain) {
        this.remain = remain;
    }

    public double getDeduction_amount() {
        return deduction_amount;
    }

    public void setDeduction_amount(double deduction_amount) {
        this.deduction_amount = deduction_amount;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public int getHaspayed() {
        return haspayed;
    }

    public void setHaspayed(int haspayed) {
        this.haspayed = haspayed;
    }

    public int getHastips() {
        return hastips;
    }

    public void setHastips(int hastips) {
        this.hastips = hastips;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getOver_promo() {
        return over_promo;
    }

    public void setOver_promo(int over_promo) {
        this.over_promo = over_promo;
    }

    public List<Product> getNew_pricetrue() {
        return new_pricetrue;
    }

    /**
     * Stores the caller's list as is, without copying it.
     */
    public void setNew_pricetrue(List<Product> new_pricetrue) {
        this.new_pricetrue = new_pricetrue;
    }
}
