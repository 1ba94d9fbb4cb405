/*
 * Maps one payment channel to and from a fixed 248-byte record. The record holds byte fields of
 * 24, 4, 32 and 12 bytes, then two HUIDQPAYWAYS records of 88 bytes each. size, toBytes and toBean
 * share that field order. toBytes writes each nested record with its own toBytes, and toBean hands
 * each one its own slice.
 */
package com.lornelix.struct;

public class HUIDQPAYCHANNEL implements StructInterface {


    public byte[] getPay_channel_code() {
        return pay_channel_code;
    }

    public void setPay_channel_code(byte[] pay_channel_code) {
        this.pay_channel_code = pay_channel_code;
    }

    public byte[] getPay_channel_id() {
        return pay_channel_id;
    }

    public void setPay_channel_id(byte[] pay_channel_id) {
        this.pay_channel_id = pay_channel_id;
    }

    public byte[] getPay_channel_name() {
        return pay_channel_name;
    }

    public void setPay_channel_name(byte[] pay_channel_name) {
        this.pay_channel_name = pay_channel_name;
    }

    public byte[] getPay_main_channel_code() {
        return pay_main_channel_code;
    }

    public void setPay_main_channel_code(byte[] pay_main_channel_code) {
        this.pay_main_channel_code = pay_main_channel_code;
    }

    /**
     * Serialization always touches indexes 0 and 1, so the array must hold at least two non-null
     * entries; the constructor fills both.
     */
    HUIDQPAYWAYS[] tPayWay = new HUIDQPAYWAYS[2];

    public HUIDQPAYWAYS[] gettPayWay() {
        return tPayWay;
    }

    public void settPayWay(HUIDQPAYWAYS[] tPayWay) {
        this.tPayWay = tPayWay;
    }

    /**
     * These fields are copied as raw fixed-width blocks. A setter that installs an array of
     * another length shifts every later offset.
     */
    public byte[] pay_channel_code = new byte[24]; /*支付渠道编码 示例  --微信--支付宝--银联。。。*/
    public byte[] pay_channel_id = new byte[4]; /*支付渠道id*/
    public byte[] pay_channel_name = new byte[32]; /*支付渠道名称*/
    public byte[] pay_main_channel_code = new byte[12]; /*主渠道编码*/



    public HUIDQPAYCHANNEL() {
        for (int i = 0; i < 2; i++) {
            tPayWay[i] = new HUIDQPAYWAYS();
        }
    }

    /**
     * Copies each field's bytes straight from the live arrays into msgByte, advancing by each
     * array's own length.
     */
    @Override
    public byte[] toBytes() {

        byte[] msgByte = new byte[size()];
        int len = 0;
        byte tmp[] = new byte[pay_channel_code.length];
        tmp = pay_channel_code;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        tmp = new byte[pay_channel_id.length];
        tmp = pay_channel_id;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        tmp = new byte[pay_channel_name.length];
        tmp = pay_channel_name;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        tmp = new byte[pay_main_channel_code.length];
        tmp = pay_main_channel_code;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        tmp = new byte[tPayWay[0].size()];
        tmp = tPayWay[0].toBytes();
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        tmp = new byte[tPayWay[1].size()];
        tmp = tPayWay[1].toBytes();
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        // With the default widths, 72 + 176 = 248 is already a multiple of 4, so no padding is
        // written.
        if (len % 4 != 0) {
            tmp = new byte[4 - len % 4];
            System.arraycopy(tmp, 0, msgByte, len, tmp.length);
            len += tmp.length;
        }
        return msgByte;
    }

    /**
     * Counts the first pay way twice, which matches the layout only while both entries report the
     * same size. By default, 24 + 4 + 32 + 12 + 88 × 2 = 248.
     */
    @Override
    public int size() {
        int len = 0;
        len += pay_channel_code.length;
        len += pay_channel_id.length;
        len += pay_channel_name.length;
        len += pay_main_channel_code.length;
        len += tPayWay[0].size() * 2;

        if (len % 4 != 0) {
            len += 4 - len % 4;
        }
        return len;
    }

    /**
     * Needs at least 248 bytes with the default widths. Each byte field gets a fresh copy, while
     * the two pay ways are updated in place from slices at offsets 72 and 160.
     */
    @Override
    public void toBean(byte[] buf) {
        int len = 0;
        byte tmp[] = new byte[pay_channel_code.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        pay_channel_code = tmp;
        len += tmp.length;

        tmp = new byte[pay_channel_id.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        pay_channel_id = tmp;
        len += tmp.length;

        tmp = new byte[pay_channel_name.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        pay_channel_name = tmp;
        len += tmp.length;

        tmp = new byte[pay_main_channel_code.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        pay_main_channel_code = tmp;
        len += tmp.length;

        tmp = new byte[tPayWay[0].size()];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        tPayWay[0].toBean(tmp);
        len += tmp.length;

        tmp = new byte[tPayWay[1].size()];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        tPayWay[1].toBean(tmp);
        len += tmp.length;
    }
}
