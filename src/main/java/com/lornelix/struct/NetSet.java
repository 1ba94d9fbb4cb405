/*
 * Models a fixed-width network settings record and converts it to and from a flat byte array.
 * toBytes writes the seven byte-array fields back to back in declaration order, size gives the
 * total rounded up to a multiple of four, and toBean reads the same order back. Both directions
 * take each field's width from its current array length. The layout therefore only matches across
 * the two sides while every field keeps its declared width, and a setter given an array of another
 * length shifts every later offset.
 */
package com.lornelix.struct;

public class NetSet implements StructInterface{
    /**
     * The widths 16, 6, 16, 6, 16, 16, 16 give offsets 0, 16, 22, 38, 44, 60 and 76, ending at 92
     * bytes.
     */
    public byte[] NetServerIp = new byte[16];				/*E-POS服务器的IP              */
    public byte[] NetServerPort = new byte[6];			    /*E-POS服务器的端口号          */
    public byte[] NetServer2Ip = new byte[16];			    /*E-POS服务器的副IP              */
    public byte[] NetServer2Port = new byte[6];		        /*E-POS服务器的副端口号          */
    public byte[] NetClientIp = new byte[16];				/*本地IP                       */
    public byte[] NetGate = new byte[16];					/*本地网关                     */
    public byte[] NetMask = new byte[16];			        /*本地子网掩码                 */

    public byte[] getNetServerIp() {
        return NetServerIp;
    }

    public void setNetServerIp(byte[] netServerIp) {
        NetServerIp = netServerIp;
    }

    public byte[] getNetServerPort() {
        return NetServerPort;
    }

    public void setNetServerPort(byte[] netServerPort) {
        NetServerPort = netServerPort;
    }

    public byte[] getNetServer2Ip() {
        return NetServer2Ip;
    }

    public void setNetServer2Ip(byte[] netServer2Ip) {
        NetServer2Ip = netServer2Ip;
    }

    public byte[] getNetServer2Port() {
        return NetServer2Port;
    }

    public void setNetServer2Port(byte[] netServer2Port) {
        NetServer2Port = netServer2Port;
    }

    public byte[] getNetClientIp() {
        return NetClientIp;
    }

    public void setNetClientIp(byte[] netClientIp) {
        NetClientIp = netClientIp;
    }

    public byte[] getNetGate() {
        return NetGate;
    }

    public void setNetGate(byte[] netGate) {
        NetGate = netGate;
    }

    public byte[] getNetMask() {
        return NetMask;
    }

    public void setNetMask(byte[] netMask) {
        NetMask = netMask;
    }

    @Override
    public byte[] toBytes() {
        // The buffer is sized by size(), so it already includes any padding bytes and starts
        // zero-filled.
        byte[] msgByte = new byte[size()];
        int len = 0;
        byte[] buf;
        buf = new byte[NetServerIp.length];
        buf = NetServerIp;
        // Each field is copied whole and len advances by its length, which keeps the write
        // position in step with the offsets that size() counts.
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[NetServerPort.length];
        buf = NetServerPort;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[NetServer2Ip.length];
        buf = NetServer2Ip;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[NetServer2Port.length];
        buf = NetServer2Port;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[NetClientIp.length];
        buf = NetClientIp;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[NetGate.length];
        buf = NetGate;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[NetMask.length];
        buf = NetMask;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;

        // 按4字节对齐补零
        if ((len % 4) != 0) {
            buf = new byte[4 - (len % 4)];
            System.arraycopy(buf, 0, msgByte, len, buf.length);
            len += buf.length;
        }

        return msgByte;
    }


    @Override
    public int size() {
        int struLen = 0;
        struLen += NetServerIp.length;

        struLen += NetServerPort.length;

        struLen += NetServer2Ip.length;

        struLen += NetServer2Port.length;

        struLen += NetClientIp.length;

        struLen += NetGate.length;

        struLen += NetMask.length;

        // Rounds up to the next multiple of four, so a total of 93 would become 96. The declared
        // widths give exactly 92.
        if ((struLen % 4) != 0) {
            struLen += (4 - (struLen % 4));
        }

        return struLen;
    }

    @Override
    public void toBean(byte[] buf) {
        // Reads the fields at the same running offsets toBytes writes and ignores any trailing
        // padding. buf must hold at least the unpadded total (92 bytes by default), or
        // System.arraycopy throws IndexOutOfBoundsException.
        int len = 0;
        byte[] tmp;
        tmp = new byte[NetServerIp.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        // Each field is replaced by a new array rather than filled in place, so arrays obtained
        // earlier from the getters keep their old contents.
        NetServerIp = tmp;
        len += tmp.length;
        tmp = new byte[NetServerPort.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        NetServerPort = tmp;
        len += tmp.length;
        tmp = new byte[NetServer2Ip.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        NetServer2Ip = tmp;
        len += tmp.length;
        tmp = new byte[NetServer2Port.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        NetServer2Port = tmp;
        len += tmp.length;
        tmp = new byte[NetClientIp.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        NetClientIp = tmp;
        len += tmp.length;
        tmp = new byte[NetGate.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        NetGate = tmp;
        len += tmp.length;
        tmp = new byte[NetMask.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        NetMask = tmp;
        len += tmp.length;
    }
}
