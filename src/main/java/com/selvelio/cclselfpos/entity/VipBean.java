/*
 * Holds the answer to a member lookup: one phone, card number, status code and message, plus lists
 * of string values for ids, names, birthdays, card types, points and card numbers. Every field is
 * null until a setter or clearData runs. clearData sets the strings to empty and the lists to new
 * empty lists. TradeBean creates one of these and calls clearData from its own clearData and
 * clearVipInfo.
 */
package com.selvelio.cclselfpos.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员查询返回的json
 */
public class VipBean {
    private String phone;//手机号
    private String cardnodt;//卡号
    private String p_code;//状态
    private String p_message;//返回消息

    /**
     * These are kept as strings, including birthday and points, so callers convert them before
     * using them as dates or numbers.
     */
    private List<String> p_vip_id;//vip表Id
    private List<String> p_name;//客户姓名
    private List<String> p_birthday;//生日
    private List<String> p_viptype;//卡类型Id
    private List<String> p_integral;//积分
    private List<String> cardno;//卡号

    /**
     * 清空会员数据
     */
    public void clearData() {
        // New lists are created instead of clearing the old ones, so a list fetched earlier
        // through a getter keeps its old entries and stays detached from this bean.
        phone = "";
        cardnodt = "";
        p_vip_id = new ArrayList<>();
        p_name = new ArrayList<>();
        p_birthday = new ArrayList<>();
        p_code = "";
        p_viptype = new ArrayList<>();
        p_integral = new ArrayList<>();
        cardno = new ArrayList<>();
        p_message = "";
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardnodt() {
        return cardnodt;
    }

    public void setCardnodt(String cardnodt) {
        this.cardnodt = cardnodt;
    }

    public String getP_code() {
        return p_code;
    }

    public void setP_code(String p_code) {
        this.p_code = p_code;
    }

    public String getP_message() {
        return p_message;
    }

    public void setP_message(String p_message) {
        this.p_message = p_message;
    }

    public List<String> getP_vip_id() {
        return p_vip_id;
    }

    public void setP_vip_id(List<String> p_vip_id) {
        this.p_vip_id = p_vip_id;
    }

    public List<String> getP_name() {
        return p_name;
    }

    public void setP_name(List<String> p_name) {
        this.p_name = p_name;
    }

    public List<String> getP_birthday() {
        return p_birthday;
    }

    public void setP_birthday(List<String> p_birthday) {
        this.p_birthday = p_birthday;
    }

    public List<String> getP_viptype() {
        return p_viptype;
    }

    public void setP_viptype(List<String> p_viptype) {
        this.p_viptype = p_viptype;
    }

    public List<String> getP_integral() {
        return p_integral;
    }

    public void setP_integral(List<String> p_integral) {
        this.p_integral = p_integral;
    }

    public List<String> getCardno() {
        return cardno;
    }

    public void setCardno(List<String> cardno) {
        this.cardno = cardno;
    }
}
