/*
 * Converts one payment-way entry to and from a fixed 88-byte record made of five byte fields of
 * 14, 14, 4, 24 and 32 bytes, in declaration order. size gives both the buffer length for toBytes
 * and the span HUIDQPAYCHANNEL slices out for toBean. The three methods therefore have to agree on
 * field order and widths.
 */
package com.lornelix.struct;

/**
 * 说明：数字货币支付方式
 */
public class HUIDQPAYWAYS implements StructInterface {


    public byte[] getMin_amount_limit() {
        return min_amount_limit;
    }

    public void setMin_amount_limit(byte[] min_amount_limit) {
        this.min_amount_limit = min_amount_limit;
    }

    public byte[] getMax_amount_limit() {
        return max_amount_limit;
    }

    public void setMax_amount_limit(byte[] max_amount_limit) {
        this.max_amount_limit = max_amount_limit;
    }

    public byte[] getPay_way_id() {
        return pay_way_id;
    }

    public void setPay_way_id(byte[] pay_way_id) {
        this.pay_way_id = pay_way_id;
    }

    public byte[] getPay_way_code() {
        return pay_way_code;
    }

    public void setPay_way_code(byte[] pay_way_code) {
        this.pay_way_code = pay_way_code;
    }


    public byte[] getPay_way_name() {
        return pay_way_name;
    }

    public void setPay_way_name(byte[] pay_way_name) {
        this.pay_way_name = pay_way_name;
    }

    /**
     * These widths set the record layout. Replacing one of these arrays through its setter with a
     * different length changes size() and every later offset.
     */
    public byte[] min_amount_limit = new byte[14];  ///*最小金额限制*/
    public byte[] max_amount_limit = new byte[14]; ///*最大金额限制*/
    public byte[] pay_way_id = new byte[4]; ///*支付方式ID*/
    public byte[] pay_way_code = new byte[24]; ///*支付方式代码*/
    public byte[] pay_way_name = new byte[32]; ///*支付方式名称*/

    /**
     * Copies each field's bytes, in declaration order, from the field arrays into a new
     * zero-filled buffer of size() bytes.
     */
    @Override
    public byte[] toBytes() {

        byte[] msgByte = new byte[size()];
        int len = 0;
        byte tmp[] = new byte[min_amount_limit.length];
        tmp = min_amount_limit;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        tmp = new byte[max_amount_limit.length];
        tmp = max_amount_limit;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;


        tmp = new byte[pay_way_id.length];
        tmp = pay_way_id;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;


        tmp = new byte[pay_way_code.length];
        tmp = pay_way_code;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        tmp = new byte[pay_way_name.length];
        tmp = pay_way_name;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;

        // 14 + 14 + 4 + 24 + 32 = 88 is a multiple of 4, so with the default widths this pad is
        // skipped.
        if (len % 4 != 0) {
            tmp = new byte[4 - len % 4];
            System.arraycopy(tmp, 0, msgByte, len, tmp.length);
            len += tmp.length;
        }
        return msgByte;
    }

    /**
     * Returns the raw field total rounded up to a multiple of 4; for example, a total of 90 would
     * become 92.
     */
    @Override
    public int size() {
        int len = 0;
        len += min_amount_limit.length;
        len += max_amount_limit.length;
        len += pay_way_id.length;
        len += pay_way_code.length;
        len += pay_way_name.length;
        if (len % 4 != 0) {
            len += 4 - len % 4;
        }
        return len;
    }

    /**
     * Reads fields at offsets 0, 14, 28, 32 and 56, so buf needs at least 88 bytes. Each field
     * becomes a fresh copy, and any bytes beyond 88 are ignored.
     */
    @Override
    public void toBean(byte[] buf) {
        int len = 0;
        byte tmp[] = new byte[min_amount_limit.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        min_amount_limit = tmp;
        len += tmp.length;

        tmp = new byte[max_amount_limit.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        max_amount_limit = tmp;
        len += tmp.length;

        tmp = new byte[pay_way_id.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        pay_way_id = tmp;
        len += tmp.length;

        tmp = new byte[pay_way_code.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        pay_way_code = tmp;
        len += tmp.length;

        tmp = new byte[pay_way_name.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        pay_way_name = tmp;
        len += tmp.length;
    }
}
