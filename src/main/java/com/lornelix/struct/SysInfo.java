/*
 * Holds device-wide state flags and identity fields and converts them to and from a flat byte
 * array laid out field by field. toBytes writes nine single-byte flags, then the three rows of
 * WifiApMacc, then eight fixed-width byte arrays, then the int nEmvOnlineCount as four bytes
 * through CommonConvert, then EmvDownFlag, and finally pads to a multiple of four. size counts the
 * same pieces, and toBean reads them back in the same order. The byte order differs from
 * declaration order: nEmvOnlineCount is declared among the flags but sits near the end of the
 * layout.
 */
package com.lornelix.struct;

import com.lornelix.utils.CommonConvert;

/**
 * 全局变量结构体
 */
public class SysInfo implements StructInterface{
    /*开机App需要处理的流程标志	*/
    public byte ifFirstPower;				        /*开机标志						  */
    public byte LogonFlag;                        /*签到标志						  */
    public byte RespCmdCode;                        /*响应码                          */
    public byte StandbyInputchar;                        /*待机界面按键值                          */

    public byte SwipedFlag;                        /*刷卡标志                          */
    public byte tradetype;                        /*交易类型                          */
    public byte tradeIfDomain;                        /*交易方式                          */
    /**
     * Serialized after POS_TYPE rather than next to the flags above, as a 4-byte value at offset
     * 157.
     */
    public int nEmvOnlineCount;

    public byte ifconnect;                           /*0 代表有网  */
    public byte connectmode;                         /*当前连接模式 */

    /**
     * Three rows of six bytes each, stored at offsets 9 to 26. size counts rows times the length
     * of row 0, so every row must keep the same length as the first.
     */
    public byte[][] WifiApMacc = new byte[3][6];              /*持卡人 指定 可用wifi                   */
    public byte[] WlsUpLoc = new byte[12];               /*更新时 指定的网络方式                   */
    public byte[] TerminalSn = new byte[24];            /*终端号*/
    public byte[] BTName = new byte[14];
    public byte[] BTMacAddr = new byte[18];
    public byte[] NetMacAddr = new byte[18];
    public byte[] WlsLocation = new byte[12];               /*当前连接状态                   */
    public byte[] VosVer = new byte[24];               /*VOS版本*/
    public byte[] POS_TYPE = new byte[8];               /*型号*/
    public byte[] EmvDownFlag = new byte[4];               /*EMV 更新时间*/
    /**
     * Not written by toBytes, counted by size or read by toBean, so it never travels in the byte
     * form, and it has no getter or setter.
     */
    public byte[] TUSN21 = new byte[24];               /* TUSN号 */

    public byte getIfFirstPower() {
        return ifFirstPower;
    }

    public void setIfFirstPower(byte ifFirstPower) {
        this.ifFirstPower = ifFirstPower;
    }

    public byte getLogonFlag() {
        return LogonFlag;
    }

    public void setLogonFlag(byte logonFlag) {
        LogonFlag = logonFlag;
    }

    public byte getRespCmdCode() {
        return RespCmdCode;
    }

    public void setRespCmdCode(byte respCmdCode) {
        RespCmdCode = respCmdCode;
    }

    public byte getStandbyInputchar() {
        return StandbyInputchar;
    }

    public void setStandbyInputchar(byte standbyInputchar) {
        StandbyInputchar = standbyInputchar;
    }

    public byte getSwipedFlag() {
        return SwipedFlag;
    }

    public void setSwipedFlag(byte swipedFlag) {
        SwipedFlag = swipedFlag;
    }

    public byte getTradetype() {
        return tradetype;
    }

    public void setTradetype(byte tradetype) {
        this.tradetype = tradetype;
    }

    public byte getTradeIfDomain() {
        return tradeIfDomain;
    }

    public void setTradeIfDomain(byte tradeIfDomain) {
        this.tradeIfDomain = tradeIfDomain;
    }

    public byte getIfconnect() {
        return ifconnect;
    }

    public void setIfconnect(byte ifconnect) {
        this.ifconnect = ifconnect;
    }

    public byte getConnectmode() {
        return connectmode;
    }

    public void setConnectmode(byte connectmode) {
        this.connectmode = connectmode;
    }

    public byte[][] getWifiApMacc() {
        return WifiApMacc;
    }

    public void setWifiApMacc(byte[][] wifiApMacc) {
        WifiApMacc = wifiApMacc;
    }

    public byte[] getWlsUpLoc() {
        return WlsUpLoc;
    }

    public void setWlsUpLoc(byte[] wlsUpLoc) {
        WlsUpLoc = wlsUpLoc;
    }

    public byte[] getTerminalSn() {
        return TerminalSn;
    }

    public void setTerminalSn(byte[] terminalSn) {
        TerminalSn = terminalSn;
    }

    public byte[] getBTName() {
        return BTName;
    }

    public void setBTName(byte[] bTName) {
        BTName = bTName;
    }

    public byte[] getBTMacAddr() {
        return BTMacAddr;
    }

    public void setBTMacAddr(byte[] bTMacAddr) {
        BTMacAddr = bTMacAddr;
    }

    public byte[] getNetMacAddr() {
        return NetMacAddr;
    }

    public void setNetMacAddr(byte[] netMacAddr) {
        NetMacAddr = netMacAddr;
    }

    public byte[] getWlsLocation() {
        return WlsLocation;
    }

    public void setWlsLocation(byte[] wlsLocation) {
        WlsLocation = wlsLocation;
    }

    public byte[] getVosVer() {
        return VosVer;
    }

    public void setVosVer(byte[] vosVer) {
        VosVer = vosVer;
    }

    public byte[] getPOS_TYPE() {
        return POS_TYPE;
    }

    public void setPOS_TYPE(byte[] pOS_TYPE) {
        POS_TYPE = pOS_TYPE;
    }

    public int getnEmvOnlineCount() {
        return nEmvOnlineCount;
    }

    public void setnEmvOnlineCount(int nEmvOnlineCount) {
        this.nEmvOnlineCount = nEmvOnlineCount;
    }

    public byte[] getEmvDownFlag() {
        return EmvDownFlag;
    }

    public void setEmvDownFlag(byte[] emvDownFlag) {
        EmvDownFlag = emvDownFlag;
    }

    @Override
    public byte[] toBytes() {
        // The buffer comes from size(), 168 bytes with the declared widths, so the zero-filled
        // tail is already in place before any copy.
        byte[] msgByte = new byte[size()];
        int len = 0;
        byte[] buf ;
        // Each single-byte flag is wrapped in a one-element array so it can use the same
        // copy-and-advance step as the array fields. The nine flags occupy offsets 0 to 8.
        buf = new byte[]{ifFirstPower};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[]{LogonFlag};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[]{RespCmdCode};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[]{StandbyInputchar};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[]{SwipedFlag};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[]{tradetype};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;

        buf = new byte[]{tradeIfDomain};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;

        buf = new byte[]{ifconnect};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[]{connectmode};
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;

        // Copies each row using its own length, while size() assumes every row is as long as row
        // 0. Rows of unequal length would make the written total disagree with the buffer size.
        for (int i = 0 ;i < WifiApMacc.length;i++){
            System.arraycopy(WifiApMacc[i], 0, msgByte, len, WifiApMacc[i].length);
            len += WifiApMacc[i].length;
        }

        // Offsets from here on are WlsUpLoc 27, TerminalSn 39, BTName 63, BTMacAddr 77, NetMacAddr
        // 95, WlsLocation 113, VosVer 125 and POS_TYPE 149.
        buf = new byte[WlsUpLoc.length];
        buf = WlsUpLoc;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[TerminalSn.length];
        buf = TerminalSn;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[BTName.length];
        buf = BTName;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[BTMacAddr.length];
        buf = BTMacAddr;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[NetMacAddr.length];
        buf = NetMacAddr;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[WlsLocation.length];
        buf = WlsLocation;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[VosVer.length];
        buf = VosVer;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        buf = new byte[POS_TYPE.length];
        buf = POS_TYPE;
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += buf.length;
        // Advances by a fixed 4 rather than buf.length, matching the 4 bytes that size() and
        // toBean reserve. This relies on CommonConvert.intToBytes returning exactly four bytes,
        // and the byte order it uses must be the one bytesToInt reads back.
        buf = CommonConvert.intToBytes(nEmvOnlineCount);
        System.arraycopy(buf, 0, msgByte, len, buf.length);
        len += 4;
        buf = new byte[EmvDownFlag.length];
        buf = EmvDownFlag;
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
        // Nine single bytes, one per flag field, in the order toBytes writes them.
        struLen += 1;
        struLen += 1;
        struLen += 1;
        struLen += 1;
        struLen += 1;
        struLen += 1;
        struLen += 1;
        struLen += 1;
        struLen += 1;
        // Throws ArrayIndexOutOfBoundsException if WifiApMacc has no rows, since row 0 is read for
        // the width.
        struLen += WifiApMacc.length*WifiApMacc[0].length;
        struLen += WlsUpLoc.length;
        struLen += TerminalSn.length;
        struLen += BTName.length;
        struLen += BTMacAddr.length;
        struLen += NetMacAddr.length;
        struLen += WlsLocation.length;
        struLen += VosVer.length;
        struLen += POS_TYPE.length;
        // Four bytes for nEmvOnlineCount. The running total before padding is 165 with the
        // declared widths.
        struLen += 4;
        struLen += EmvDownFlag.length;

        // 165 is not a multiple of four, so 3 is added and size() returns 168.
        if ((struLen % 4) != 0) {
            struLen += (4 - (struLen % 4));
        }

        return struLen;
    }

    @Override
    public void toBean(byte[] buf) {
        // buf must hold at least the unpadded 165 bytes with the declared widths, or
        // System.arraycopy throws IndexOutOfBoundsException. Trailing padding is never read.
        int len = 0;
        byte[] tmp;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        ifFirstPower = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        LogonFlag = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        RespCmdCode = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        StandbyInputchar = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        SwipedFlag = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        tradetype = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        tradeIfDomain = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        ifconnect = tmp[0];
        len += tmp.length;
        tmp = new byte[1];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        connectmode = tmp[0];
        len += tmp.length;

        // Unlike the other arrays, the WifiApMacc rows are filled in place, so a reference from
        // getWifiApMacc sees the new bytes. Earlier references to the other arrays do not, because
        // those are replaced by new arrays below.
        for (int i = 0 ;i < WifiApMacc.length;i++){
            System.arraycopy(buf, len, WifiApMacc[i], 0, WifiApMacc[i].length);
            len += WifiApMacc[i].length;
        }

        tmp = new byte[WlsUpLoc.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        WlsUpLoc = tmp;
        len += tmp.length;
        tmp = new byte[TerminalSn.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        TerminalSn = tmp;
        len += tmp.length;
        tmp = new byte[BTName.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        BTName = tmp;
        len += tmp.length;
        tmp = new byte[BTMacAddr.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        BTMacAddr = tmp;
        len += tmp.length;
        tmp = new byte[NetMacAddr.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        NetMacAddr = tmp;
        len += tmp.length;
        tmp = new byte[WlsLocation.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        WlsLocation = tmp;
        len += tmp.length;
        tmp = new byte[VosVer.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        VosVer = tmp;
        len += tmp.length;
        tmp = new byte[POS_TYPE.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        POS_TYPE = tmp;
        len += tmp.length;
        tmp = new byte[4];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        // Read from offset 157, the same position toBytes wrote it, through
        // CommonConvert.bytesToInt.
        nEmvOnlineCount = CommonConvert.bytesToInt(tmp);
        len += 4;
        tmp = new byte[EmvDownFlag.length];
        System.arraycopy(buf, len, tmp, 0, tmp.length);
        EmvDownFlag = tmp;
        len += tmp.length;
    }
}
