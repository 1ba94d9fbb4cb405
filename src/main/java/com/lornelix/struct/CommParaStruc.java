/*
 * Converts communication parameters to and from a fixed binary layout: a 4-byte mode, the NetSet
 * block, a 4-byte SSL flag, then ExParam, zero-padded to a multiple of 4. No offsets are stored,
 * so size, toBytes and toBean must walk the fields in that same order.
 */
package com.lornelix.struct;

import com.lornelix.utils.CommonConvert;

public class CommParaStruc implements StructInterface {


    public NetSet getNetSet() {
        return netSet;
    }

    public void setNetSet(NetSet netSet) {
        this.netSet = netSet;
    }

    public int getUseSSL() {
        return UseSSL;
    }

    public void setUseSSL(int useSSL) {
        this.UseSSL = useSSL;
    }

    public long getCurCommMode() {
        return curCommMode;
    }

    public void setCurCommMode(long curCommMode) {
        this.curCommMode = curCommMode;
    }

    public byte[] getExParam() {
        return ExParam;
    }

    public void setExParam(byte[] exParam) {
        this.ExParam = exParam;
    }

    public long curCommMode;//本次通讯方式
    public NetSet netSet = new NetSet();//GPRS、WIFI、CDMA网络参数
    public int UseSSL; //是否使用SSL加密协议 0：不使用 1：使用
    /**
     * Its length, 30 unless a setter replaces the array, fixes both the serialized size and how
     * many bytes toBean reads.
     */
    public byte[] ExParam =new byte[30];//扩展参数


    /**
     * Fills a buffer of size() bytes. The NetSet block begins at offset 4, and the SSL flag begins
     * at 4 plus the NetSet size.
     */
    @Override
    public byte[] toBytes() {
        byte[] msgByte = new byte[size()];
        int len = 0;
        byte[] tmp = CommonConvert.longToBytes(curCommMode);
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += 4;
        byte[] netSetByte = new byte[netSet.size()];
        tmp = netSet.toBytes();
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;
        tmp = CommonConvert.intToBytes(UseSSL);
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += 4;
        tmp = new byte[ExParam.length];
        tmp = ExParam;
        System.arraycopy(tmp, 0, msgByte, len, tmp.length);
        len += tmp.length;


        // msgByte was allocated at the already rounded size() and starts zeroed, so this copies
        // zeros and only moves len forward.
        if (len % 4 != 0) {
            tmp = new byte[4 - len % 4];
            System.arraycopy(tmp, 0, msgByte, len, tmp.length);
            len += tmp.length;
        }
        return msgByte;
    }

    /**
     * Worked case: if NetSet were 100 bytes, then 4 + 104 + 30 = 138. Since 138 % 4 = 2, two bytes
     * are added, giving 140.
     */
    @Override
    public int size() {
        int len = 0;
        len += 4;
        len += (netSet.size() + 4);
        len += ExParam.length;
        if (len % 4 != 0) {
            len += 4 - len % 4;
        }
        return len;
    }

    /**
     * buf must hold at least 4 + NetSet size + 4 + ExParam length bytes, or arraycopy throws
     * IndexOutOfBoundsException; any trailing pad is ignored. NetSet is filled in place from a
     * copied slice, while ExParam is replaced by a fresh array.
     */
    @Override
    public void toBean(byte[] buf) {
        int len = 0;
        byte[] tmp = new byte[4];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        curCommMode = CommonConvert.bytesToLong(tmp);
        len += tmp.length;
        tmp = new byte[netSet.size()];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        netSet.toBean(tmp);
        len += tmp.length;
        tmp = new byte[4];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        UseSSL = CommonConvert.bytesToInt(tmp);
        len += tmp.length;

        tmp = new byte[ExParam.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        ExParam = tmp;
        len += tmp.length;
    }
}
