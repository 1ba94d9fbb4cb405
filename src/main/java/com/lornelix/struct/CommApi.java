/*
 * Holds process-wide communication settings as static fields: numeric codes for each link type,
 * the SSL flag value, and a shared CommParaStruc plus IP and port byte buffers.
 */
package com.lornelix.struct;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 说明：交易通讯组件
 */
public class CommApi {


    /*******************************************************************************************/
    public final static int MODEM = 0x0; //modem通讯方式
    /**
     * The link-type codes are declared out of numeric order, but they span 0x0 to 0x8 with each
     * value used exactly once.
     */
    public final static int CDMA = 0x1; //CDMA通讯方式
    public final static int PPP = 0x4; //ppp通讯方式
    public final static int GPRS = 0x2; //GPRS通讯方式
    public final static int LAN = 0x3; //LAN通讯方式
    public final static int COM = 0x5; //COM通讯方式
    public final static int FSK = 0x6; //FSK通讯方式
    public final static int WIFI = 0x7; //WIFI通讯方式
    public final static int BLUETOOTH = 0x8; //BLUETOOTH通讯方式


    public final static int SSL = 1; //使用SSL 加密协议

    private static Socket socket = null;
    private static OutputStream out = null;
    private static InputStream in = null;

    private static OutputStream blueout = null;
    private static InputStream bluein = null;


    /**
     * This is a separate instance from StructConstants.G_CommPara, so a change made through one is
     * not visible through the other.
     */
    public static CommParaStruc G_CommParam = new CommParaStruc();//通讯参数



    /////通信参数
    public static short g_datLen = 0;

    public static byte[] CurIp = new byte[16];

    public static byte[] CurPort = new byte[6];

    public static int G_TelSel = 0;


    public static int G_WLSIsCheckFlag;

    private static int g_isAutoCommType = 0;

}
