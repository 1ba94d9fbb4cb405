/*
 * Holds a store and device reply: store id, device number, name, address, phone, store code and a
 * code and message. Every field is a String, and only the store name getter does more than return
 * its field.
 */
package com.selvelio.cclselfpos.entity;

import com.selvelio.utilcode.util.StringUtils;

public class StoreBean {

    /**
     * c_store_id : 自助机门店
     * device_no : 1000
     * p_address : 自助机门店
     * p_phone
     * p_code : 0
     * p_message :
     * p_storecode
     */

    private String c_store_id;
    private String device_no;
    private String p_storename;
    private String p_address;
    private String p_phone;
    /**
     * Even the result code is text, so a check against the sample value 0 has to compare with the
     * string "0" rather than an int.
     */
    private String p_code;
    private String p_message;
    private String p_storecode;

    /**
     * Leaves out p_storecode.
     */
    @Override
    public String toString() {
        return "StoreBean{" +
                "c_store_id='" + c_store_id + '\'' +
                ", device_no='" + device_no + '\'' +
                ", p_storename='" + p_storename + '\'' +
                ", p_address='" + p_address + '\'' +
                ", p_phone='" + p_phone + '\'' +
                ", p_code='" + p_code + '\'' +
                ", p_message='" + p_message + '\'' +
                '}';
    }

    public String getC_store_id() {
        return c_store_id;
    }

    public void setC_store_id(String c_store_id) {
        this.c_store_id = c_store_id;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    /**
     * Returns an empty string whenever StringUtils.isEmpty reports the name empty, so callers get
     * text they can show or concatenate in place of a missing name.
     */
    public String getP_storename() {
        if (!StringUtils.isEmpty(p_storename)) {
            return p_storename;
        }
        return "";
    }

    public void setP_storename(String p_storename) {
        this.p_storename = p_storename;
    }

    public String getP_address() {
        return p_address;
    }

    public void setP_address(String p_address) {
        this.p_address = p_address;
    }

    public String getP_phone() {
        return p_phone;
    }

    public void setP_phone(String p_phone) {
        this.p_phone = p_phone;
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

    public String getP_storecode() {
        return p_storecode;
    }

    public void setP_storecode(String p_storecode) {
        this.p_storecode = p_storecode;
    }
}
