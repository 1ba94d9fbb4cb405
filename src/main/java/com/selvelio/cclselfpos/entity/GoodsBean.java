/*
 * Keeps one shared set of cart data for the whole process: product numbers, quantities, names,
 * prices and discount ids as separate lists, plus the store id, member phone, reply code and
 * message, and the totals. Every caller of getInstance reads and writes the same object, so a
 * value stays until a setter replaces it and a later step sees what an earlier one stored. The
 * class keeps no link between the lists; code that reads them by a shared index must keep their
 * lengths and order in step itself.
 */
package com.selvelio.cclselfpos.entity;

import java.util.List;

/*
* 单例
*
* */
public class GoodsBean {
    /**
     * Created on the first getInstance call; this class has no method that resets it or its
     * fields.
     */
    private static GoodsBean mGoodBean = null;

    private List<String> product_no;
    private List<Double> qty;
    private List<String> p_product_name;
    private List<Double> p_pricetrue;
    private List<Double> p_price;
    private List<Integer> p_danpin;
    private List<Integer> p_zuhe;

    private List<String> p_danpinname;
    private List<String> p_zuhename;
    private String  p_zhendanname;

    private int p_zhendan;
    private String c_store_id;
    private String vipid;//手机号

    private int p_code;
    private String p_message;
    /**
     * Boxed, so null until a reply sets it; unboxing a null total throws.
     */
    private Double p_tot_amount;
    private Double p_tot_listamnt;


    /**
     * The outer null check skips the lock once the object exists; the check inside the lock stops
     * two threads that both saw null from creating two objects.
     */
    public static GoodsBean getInstance() {
        if (mGoodBean == null) {
            synchronized (GoodsBean.class) {
                if (mGoodBean == null) {
                    mGoodBean = new GoodsBean();
                }
            }
        }
        return mGoodBean;
    }

    /**
     * Prints only the member phone, store id, whole-order discount id, code and message; the lists
     * and totals are left out.
     */
    @Override
    public String toString() {
        return "GoodsBean2{" +
                "vipid=" + vipid +
                ", c_store_id='" + c_store_id + '\'' +
                ", p_zhendan=" + p_zhendan +
                ", p_code=" + p_code +
                ", p_message='" + p_message + '\'' +
                '}';
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getC_store_id() {
        return c_store_id;
    }

    public void setC_store_id(String c_store_id) {
        this.c_store_id = c_store_id;
    }

    public List<String> getProduct_no() {
        return product_no;
    }

    /**
     * Each list setter stores the caller's list itself, so later changes to that list show up here
     * and for every other user of the shared object.
     */
    public void setProduct_no(List<String> product_no) {
        this.product_no = product_no;
    }

    public List<Double> getQty() {
        return qty;
    }

    public void setQty(List<Double> qty) {
        this.qty = qty;
    }

    public List<String> getP_product_name() {
        return p_product_name;
    }

    public void setP_product_name(List<String> p_product_name) {
        this.p_product_name = p_product_name;
    }

    public List<Double> getP_pricetrue() {
        return p_pricetrue;
    }

    public void setP_pricetrue(List<Double> p_pricetrue) {
        this.p_pricetrue = p_pricetrue;
    }

    public List<Double> getP_price() {
        return p_price;
    }

    public void setP_price(List<Double> p_price) {
        this.p_price = p_price;
    }

    public List<Integer> getP_danpin() {
        return p_danpin;
    }

    public void setP_danpin(List<Integer> p_danpin) {
        this.p_danpin = p_danpin;
    }

    public List<Integer> getP_zuhe() {
        return p_zuhe;
    }

    public void setP_zuhe(List<Integer> p_zuhe) {
        this.p_zuhe = p_zuhe;
    }

    public int getP_zhendan() {
        return p_zhendan;
    }

    public void setP_zhendan(int p_zhendan) {
        this.p_zhendan = p_zhendan;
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

    public Double getP_tot_amount() {
        return p_tot_amount;
    }

    public void setP_tot_amount(Double p_tot_amount) {
        this.p_tot_amount = p_tot_amount;
    }

    public List<String> getp_danpinname() {
        return p_danpinname;
    }

    public void setp_danpinname(List<String> p_danpinname) {
        this.p_danpinname = p_danpinname;
    }

    public List<String> getp_zuhename() {
        return p_zuhename;
    }

    public void setp_zuhename(List<String> p_zuhename) {
        this.p_zuhename = p_zuhename;
    }

    public String getp_zhendanname() {
        return p_zhendanname;
    }

    public void setp_zhendanname(String p_zhendanname) {
        this.p_zhendanname = p_zhendanname;
    }

    public Double getP_tot_listamnt() {
        return p_tot_listamnt;
    }

    public void setP_tot_listamnt(Double p_tot_listamnt) {
        this.p_tot_listamnt = p_tot_listamnt;
    }
}
