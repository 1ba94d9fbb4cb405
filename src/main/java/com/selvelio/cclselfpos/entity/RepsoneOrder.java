/*
 * Holds an order reply: order id, original, discount, final and count totals, delivery fee texts,
 * a send URL and a return code and message. The constructor calls clearData, so a fresh object has
 * an empty id, zero totals and empty delivery strings, while sendUrl, retcode and retmsg start as
 * null.
 */
package com.selvelio.cclselfpos.entity;

/*
* 保存服务器返回的订单信息
* */
public class RepsoneOrder {
    private String id;                      //订单号

    private double totalPrice;              //原价合计
    private double totalDiscountsPrice;     //优惠合计
    private double totalFinalPrice;         //最终价格合计
    private double totalCount;              //总合计

    /**
     * The fee is kept as text, so any arithmetic on it needs parsing first, and the cleared value
     * is an empty string rather than "0".
     */
    private String deliveryMoney;           //配送费
    private String deliveryMoneyMsg;        //配送费描述
    private String deliveryMsg;             //配送费信息

    private String sendUrl;

    /**
     * Kept as a String, so checks must compare text such as "1", not the number 1.
     */
    private String retcode; //错误码（0 未开通服务   1 正常  2 无送货地址）
    private String retmsg;  //错误信息

    public RepsoneOrder() {
        clearData();
    }

    /**
     * Leaves sendUrl, retcode and retmsg untouched, so an object reused after this call still
     * returns the previous reply's URL, code and message.
     */
    public void clearData() {
        id = "";
        totalPrice = 0;
        totalDiscountsPrice = 0;
        totalFinalPrice = 0;
        totalCount = 0;
        deliveryMoney = "";
        deliveryMoneyMsg = "";
        deliveryMsg = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getTotalDiscountsPrice() {
        return totalDiscountsPrice;
    }

    public void setTotalDiscountsPrice(double totalDiscountsPrice) {
        this.totalDiscountsPrice = totalDiscountsPrice;
    }

    public double getTotalFinalPrice() {
        return totalFinalPrice;
    }

    public void setTotalFinalPrice(double totalFinalPrice) {
        this.totalFinalPrice = totalFinalPrice;
    }

    public double getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(double totalCount) {
        this.totalCount = totalCount;
    }

    public String getDeliveryMoney() {
        return deliveryMoney;
    }

    public void setDeliveryMoney(String deliveryMoney) {
        this.deliveryMoney = deliveryMoney;
    }

    public String getDeliveryMoneyMsg() {
        return deliveryMoneyMsg;
    }

    public void setDeliveryMoneyMsg(String deliveryMoneyMsg) {
        this.deliveryMoneyMsg = deliveryMoneyMsg;
    }

    public String getSendUrl() {
        return sendUrl;
    }

    public void setSendUrl(String sendUrl) {
        this.sendUrl = sendUrl;
    }

    public String getDeliveryMsg() {
        return deliveryMsg;
    }

    public void setDeliveryMsg(String deliveryMsg) {
        this.deliveryMsg = deliveryMsg;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }
}
