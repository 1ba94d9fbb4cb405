/*
 * Holds one payment entry: payment way id and name, amount, note, payment number and coupon data.
 * The constructor runs clearData, so a new entry starts with empty strings, zero id and amount,
 * and the default combined payment name.
 */
package com.selvelio.cclselfpos.entity;

/*
* 支付流水信息
* */
public class PayDetailBean {
    private String couponId;        //优惠券
    private int paywayid;           //支付方式id
    private double paywayprice;     //支付金额
    private String paywaydes;       //支付备注
    private double couponPrice;     //优惠券金额
    private String paywayno;        //支付单号
    private String payname;         //支付方式名称

    private int over_promo;       //缺口



    public PayDetailBean() {
        clearData();
    }

    /**
     * Resets six fields only; couponPrice and over_promo keep whatever they held, so an entry
     * reused after this call still carries its old coupon amount and gap value.
     */
    public void clearData() {
        couponId = "";
        paywayid = 0;
        payname = "综合支付";
        paywayprice = 0.0;
        paywaydes = "";
        paywayno = "";
    }

    public int getPaywayid() {
        return paywayid;
    }

    public void setPaywayid(int paywayid) {
        this.paywayid = paywayid;
    }

    public double getPaywayprice() {
        return paywayprice;
    }

    public void setPaywayprice(double paywayprice) {
        this.paywayprice = paywayprice;
    }

    public String getPaywaydes() {
        return paywaydes;
    }

    public void setPaywaydes(String paywaydes) {
        this.paywaydes = paywaydes;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getPaywayno() {
        return paywayno;
    }

    public void setPaywayno(String paywayno) {
        this.paywayno = paywayno;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public int getOver_promo() {
        return over_promo;
    }

    public void setOver_promo(int over_promo) {
        this.over_promo = over_promo;
    }
}
