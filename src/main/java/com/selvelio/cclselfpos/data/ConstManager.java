/*
 * Holds the integer codes and fixed strings shared across the app: tags for HTTP requests, handler
 * message codes, indices of the main and auxiliary fragments, relative server paths, and the
 * upgrade APK file and folder names. The groups are separate numbering spaces, and some values
 * repeat across them: TAG_RefreshUI, FRAGMENT_HOME and AUX_FRAGMENT_HOME are all 0. Such codes
 * stay distinct only when each is compared within its own group.
 */
package com.selvelio.cclselfpos.data;

/**
 * 一些全局常量
 */
public class ConstManager {

    //==常量==//
    public static final int TAG_HTTP_MEMBER_SELECT = 0x0004;
    /**
     * The HTTP tags in this block run from 0x0004 to 0x0009 (4 to 9), below the decimal 16–23
     * range used by the tags that follow.
     */
    public static final int TAG_HTTP_LOGIN = 0x0005;
    public static final int TAG_HTTP_COMMODITY_SELECT = 0x0006;
    public static final int TAG_HTTP_DOCNO = 0x0007;
    public static final int TAG_HTTP_COUPON = 0x0008;
    public static final int TAG_HTTP_BIRTHDAT_COUPON = 0x0009;


    public final static int TAG_RefreshUI = 0;
    public final static int TAG_HTTP_WECHATPAY = 16;
    public final static int TAG_HTTP_WECHATPAY_INFO = 17;
    public final static int TAG_HTTP_ALIPAY = 18;
    public final static int TAG_HTTP_ALIPAY_INFO = 19;
    public final static int TAG_HTTP_UPLOAD_DOCNO = 20;
    public final static int TAG_HTTP_SCORE_SELECT = 21;
    public final static int TAG_HTTP_RCASH_SELECT = 21;
    public final static int TAG_HTTP_CASHIER_SELECT = 22;
    public final static int TAG_HTTP_RELEASE_COUPON = 23;

    public final static int AUX_FRAGMENT_HOME = 0;
    public final static int AUX_FRAGMENT_SETTING = 1;

    /*
     * 主界面的几个Fragment
     * */
    public final static int FRAGMENT_HOME = 0;
    /**
     * The main fragment indices run without gaps from 0 (home) to 7 (function selection).
     */
    public final static int FRAGMENT_TRADE = 1;
    public final static int FRAGMENT_CHOOSEPAY = 2;

    //支付完成
    public final static int FRAGMENT_PAYFINISH = 3;

    //支付失败或未支付
    public final static int FRAGMENT_PAYERROR = 4;
    //扫码支付
    public final static int FRAGMENT_SCAN_PAY = 5;
    //设置
    public final static int FRAGMENT_SETTING = 6;

    //各种功能选择
    public final static int FRAGMENT_FUNC = 7;
    //==HANDLE的消息==//
    public final static int MESSAGE_PAY_ERROR = 0x0001;
    public final static int MESSAGE_PAY_ERROR2 = 0x0012;

    /**
     * The printer and scanner messages sit at 0x0100–0x0102 (256–258), apart from the pay-error
     * codes.
     */
    public final static int MESSAGE_PRINTER_NORMAL = 0x0100;
    public final static int MESSAGE_PRINTER_ERROR = 0x0101;
    public final static int MESSAGE_SCANNER_ENABLE = 0x0102; //允许扫码


    //服务器固定URL的定义
    public final static String URL_UPDATE_VERSION = "/api/software/update";
    public final static String URL_DEVICE_PARAM = "/api/hardware/param/download";
    public final static String URL_FILE_DOWNLOAD = "/api/file/download";
    /**
     *定义升级下载文件名
    */
    public final static String APK_DOWNLOAD_FILENAME = "cclpos.apk";
    /**
     *定义升级下载路径名
     */
    public final static String APK_DOWNLOAD_PATH = "cclapk";
}
