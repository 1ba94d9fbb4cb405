/*
 * Decodes a fixed binary record of store and channel settings: eight scalar fields totalling 155
 * bytes, followed by four HUIDQPAYCHANNEL records of 248 bytes each. size reports that layout
 * rounded to a multiple of 4. toBean walks the same order with a running offset and delegates each
 * channel slice to HUIDQPAYCHANNEL.toBean.
 */
package com.lornelix.struct;

public class HuiDQInfo implements StructInterface {

    public byte[] getHDQstorname() {
        return HDQstorname;
    }

    public void setHDQstorname(byte[] HDQstorname) {
        this.HDQstorname = HDQstorname;
    }

    public byte[] getHDQFocusQR() {
        return HDQFocusQR;
    }

    public void setHDQFocusQR(byte[] HDQFocusQR) {
        this.HDQFocusQR = HDQFocusQR;
    }

    public byte[] getHDQsignkey() {
        return HDQsignkey;
    }

    public void setHDQsignkey(byte[] HDQsignkey) {
        this.HDQsignkey = HDQsignkey;
    }

    public byte getChanneldownflag() {
        return channeldownflag;
    }

    public void setChanneldownflag(byte channeldownflag) {
        this.channeldownflag = channeldownflag;
    }

    public byte[] getAlipaychannel() {
        return alipaychannel;
    }

    public void setAlipaychannel(byte[] alipaychannel) {
        this.alipaychannel = alipaychannel;
    }

    public byte[] getWeixinchannel() {
        return weixinchannel;
    }

    public void setWeixinchannel(byte[] weixinchannel) {
        this.weixinchannel = weixinchannel;
    }

    public byte[] getUnionchannel() {
        return unionchannel;
    }

    public void setUnionchannel(byte[] unionchannel) {
        this.unionchannel = unionchannel;
    }

    public byte[] getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(byte[] operator_id) {
        this.operator_id = operator_id;
    }

    public HUIDQPAYCHANNEL[] gettChannel() {
        return tChannel;
    }

    public void settChannel(HUIDQPAYCHANNEL[] tChannel) {
        this.tChannel = tChannel;
    }

    /**
     * size and toBean index all four slots, so the array must keep four non-null entries; the
     * constructor creates them.
     */
    public HUIDQPAYCHANNEL[] tChannel = new HUIDQPAYCHANNEL[4];

    public HuiDQInfo() {
        for (int i = 0; i < 4; i++) {
            tChannel[i] = new HUIDQPAYCHANNEL();
        }
    }

    public byte[] HDQstorname = new byte[41]; /*门店名称*/
    public byte[] HDQFocusQR = new byte[64]; /*带动态二维码的会员号*/
    public byte[] HDQsignkey = new byte[24];/*md5签名密钥*/
    /**
     * Held as one raw byte at offset 129 of the record.
     */
    public byte channeldownflag; /*数字货币平台下载标志*/
    public byte[] alipaychannel = new byte[3]; /*支付宝支付渠道*/
    public byte[] weixinchannel = new byte[3]; /*微信支付渠道*/
    public byte[] unionchannel = new byte[3];  /*银联渠道*/
    public byte[] operator_id = new byte[16];/*操作员id*/


    @Override
    public byte[] toBytes() {
        return null;
    }

    /**
     * The fields take 41 + 64 + 24 + 1 + 3 + 3 + 3 + 16 = 155 bytes, and the channels add 248 × 4
     * = 992, for 1147. Since 1147 % 4 = 3, one pad byte makes 1148. Multiplying channel 0's size
     * by 4 assumes all four channels are the same size.
     */
    @Override
    public int size() {
        int len = 0;
        len += HDQstorname.length;
        len += HDQFocusQR.length;
        len += HDQsignkey.length;
        len += 1;
        len += alipaychannel.length;
        len += weixinchannel.length;
        len += unionchannel.length;
        len += operator_id.length;

        len += tChannel[0].size() * 4;
        if (len % 4 != 0) {
            len += 4 - len % 4;
        }
        return len;
    }

    /**
     * The scalar fields start at offsets 0, 41, 105, 129, 130, 133, 136 and 139, and the channels
     * start at 155. buf must hold at least 1147 bytes, so the trailing pad byte is optional. Each
     * byte-array field is replaced by a fresh copy.
     */
    @Override
    public void toBean(byte[] buf) {
        int len = 0;
        byte tmp[] = new byte[HDQstorname.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        HDQstorname = tmp;
        len += tmp.length;

        tmp = new byte[HDQFocusQR.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        HDQFocusQR = tmp;
        len += tmp.length;

        tmp = new byte[HDQsignkey.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        HDQsignkey = tmp;
        len += tmp.length;

        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        channeldownflag = tmp[0];
        len += tmp.length;

        tmp = new byte[alipaychannel.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        alipaychannel = tmp;
        len += tmp.length;

        tmp = new byte[weixinchannel.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        weixinchannel = tmp;
        len += tmp.length;

        tmp = new byte[unionchannel.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        unionchannel = tmp;
        len += tmp.length;

        tmp = new byte[operator_id.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        operator_id = tmp;
        len += tmp.length;

        // Each channel takes its own size() bytes in turn, so with the defaults they start at 155,
        // 403, 651 and 899.
        for (int i = 0; i < 4; i++) {
            tmp = new byte[tChannel[i].size()];
            System.arraycopy(buf, len, tmp, 0, tmp.length);
            tChannel[i].toBean(tmp);
            len += tmp.length;
        }
    }
}
