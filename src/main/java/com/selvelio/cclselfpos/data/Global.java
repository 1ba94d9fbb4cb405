/*
 * Process-wide mutable state kept in public static fields that any class reads and writes
 * directly. Config.getLocalCfg overwrites the server URLs, store and operator IDs, credentials,
 * coupon flag and SN from stored settings, so the starting values here apply only until it runs.
 * COUPON_STATUS and VIP_TYPE are volatile; the other fields have no synchronization.
 */
package com.selvelio.cclselfpos.data;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.entity.SalesRepid;
import com.selvelio.cclselfpos.entity.StoreBean;
import com.selvelio.cclselfpos.utils.CCLDataUtils;

import java.util.HashMap;

/*
 * 全局数据
 * 这是一个描述类，记录程序运行期间所生成的一些临时数据字段
 * 包含App当前门店基本信息，当前设备是否初次运行等关键参数
 * 使用内存临时变量存储，当App销毁或重建，数据将丢失不存在持久化机制，某些参数在上次记录可直接读取
 * */
public class Global {

    //门店信息
    public static StoreBean SHOP_INOF = new StoreBean();
    /*
     * 是否首次运行
     * */
    public static boolean isFirst = true;
    /*
       * 发送订单或支付是否出错
       * */
    public static boolean isErrorBySendorder = false;
    public static boolean isErrorByPay = false;
    public static String payType = "";
    public static String SN="";
    /**
     * A built-in update address, replaced by the stored or default CCL URL when getLocalCfg runs.
     */
    public static String HTTP_UPDATE_URL="http://203.0.113.10:8027";
    public static String HTTP_URL = "";
    public static String STORE_ID = "";
    public static String OPERATOR_ID = "";
    public static FragmentManager fragmentManager;
    public static IFragmentCallback mCallback;
    //是否需使用电子券
    public static volatile boolean COUPON_STATUS = false;
    //会员类型
    public static volatile String VIP_TYPE = "1";
    //单据号
    public static String DOCNO = "";
    //电子券ID
    public static String finalCouponId = "-1";

    //导购员信息
    public static String[] cashierIds = new String[]{"-1"};
    /**
     * Both cashier arrays start as single placeholders: the id "-1" and an empty name.
     */
    public static String[] cashierNames = new String[]{""};
    public static String selectCashierId = "-1";
    public static String selectCashierName = "";
    public static int TendCount = 0;
    public static int ItemCount = 0;
    /*
         * 登录使用的参数
         * */
    public static String userName = "pos-user@customer.example";
    public static String password = "<PASSWORD>";
    //注册特效用的背景
    public static Bitmap registerBg = null;
    public static Drawable registerDrawable = null;
    public static HashMap<String, SalesRepid> saleItemBind = new HashMap<>();
    public static SalesRepid selectCashier;
    public static boolean Z5Flag=true;
    public static int PageIndex = 0;
    public static Boolean ProcessFlag = false;
    public static boolean isOrderSubmitted = false;
    /**
     * Computed once when the class is initialized: false when the device SN starts with "CJ" or
     * "CCL", true otherwise. For example, "CJ0001" gives false and "AB0001" gives true. It does
     * not follow a later putSN.
     */
    public static Boolean CJFLag=CCLDataUtils.getDeviceSN().startsWith("CJ") || CCLDataUtils.getDeviceSN().startsWith("CCL")?false:true;
}
