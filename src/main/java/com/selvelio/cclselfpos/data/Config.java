/*
 * Persists app settings through DataManager under fixed string keys and loads them into Global's
 * static fields. Each setting has a put/get pair, and most getters supply a default when nothing
 * is stored. getLocalCfg is the loader: Global keeps only its built-in values until it runs. The
 * put methods change storage only, so a new value reaches Global only when getLocalCfg runs again.
 */
package com.selvelio.cclselfpos.data;

import com.selvelio.cclselfpos.utils.CCLDataUtils;
import com.selvelio.utilcode.util.LogUtils;

/*
 * 全局配置
 * 这是一个描述类
 * 将App的一些配置写在此处
 * 包括服务器地址、登录账号等持久化参数
 * */
public class Config {


    /*
         * 读取本地保存的配置到Global
         * */
    public static void getLocalCfg() {
        // The assignments run in order inside one try. If any getter throws, the fields after it
        // keep their earlier Global values, and the error is only logged.
        try {
            Global.isFirst = getFirstRun();
            if (getServer().startsWith("http"))
                Global.HTTP_URL = getServer();
            else
                Global.HTTP_URL = "http://" + getServer();
            Global.STORE_ID = getStoreId();
            Global.OPERATOR_ID = Config.getOperatorId();
            Global.userName = getAccount();
            Global.password = getPwd();
            Global.COUPON_STATUS = getCouponStatus();
            Global.SN = getSN();
            Global.HTTP_UPDATE_URL = getCCLURL().replace(" ", "");
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /*
         * 记录是否是第一次启动App
         * */
    public static void putFirstRun(boolean flag) {
        // Once this has run, getFirstRun returns the stored flag on every later read.
        DataManager.putBoolean("isFirst", flag);
    }

    public static boolean getFirstRun() {
        // Defaults to true, so a device that has never called putFirstRun counts as a first run.
        return DataManager.getBoolean("isFirst", true);
    }

    /*
         * 保存服务器地址
         * */
    public static void putServer(String address) {
        DataManager.putString("HTTP_URL", address);
    }

    public static String getServer() {
        return DataManager.getString("HTTP_URL", "https://member.pos-vendor.example:9224");
    }


    /*
         * 保存门店ID
         * */
    public static void putStoreId(String storeid) {
        DataManager.putString("STORE_ID", storeid);
    }

    public static String getStoreId() {
        // Unlike getServer, no default is passed here, so a missing key yields whatever
        // DataManager's one-argument getString returns.
        return DataManager.getString("STORE_ID");
    }

    /*
         * 保存POSID
         * */
    public static void putOperatorId(String posid) {
        DataManager.putString("OPERATOR_ID", posid);
    }

    public static String getOperatorId() {
        return DataManager.getString("OPERATOR_ID");
    }

    /*
         * 保存登录账号
         * */
    public static void putAccount(String account) {
        DataManager.putString("ACCOUNT", account);
    }

    public static String getAccount() {
        return DataManager.getString("ACCOUNT", "pos-user@customer.example");
    }

    public static void putPwd(String pwd) {
        DataManager.putString("PWD", pwd);
    }

    public static String getPwd() {
        return DataManager.getString("PWD", "<PASSWORD>");
    }

    /*
         * 保存电子券开关配置
         * */
    public static void putCouponStatus(boolean status) {
        DataManager.putBoolean("COUPON_STATUS", status);
    }

    public static boolean getCouponStatus() {
        return DataManager.getBoolean("COUPON_STATUS", true);
    }

    /*
         * 保存会员类型配置
         * */
    public static void putVipType(String vtype) {
        DataManager.putString("VIP_TYPE", vtype);
    }

    public static String getVipType() {
        // getLocalCfg never reads this key. The default here is "3", while Global.VIP_TYPE starts
        // at "1".
        return DataManager.getString("VIP_TYPE", "3");
    }

    /*
     * 上次的单据号
     * */
    public static void putLastBillId(String billno) {
        DataManager.putString("CURRENT_BILL_NO", billno);
    }

    public static String getLastBillId() {
        return DataManager.getString("CURRENT_BILL_NO");
    }


    /*
       网络相关配置
     */
    public static void putMobileState(boolean state) {
        DataManager.putBoolean("NET_MOBILE_STATE", state);
    }

    public static boolean getMobileState() {
        // Each of the three network flags reads false until a value is stored.
        return DataManager.getBoolean("NET_MOBILE_STATE", false);
    }


    public static void putWifiState(boolean state) {
        DataManager.putBoolean("NET_WIFI_STATE", state);
    }

    public static boolean getWifiState() {
        return DataManager.getBoolean("NET_WIFI_STATE", false);
    }

    public static void putEthernetState(boolean state) {
        DataManager.putBoolean("NET_ETHERNET_STATE", state);
    }

    public static boolean getEthernetState() {
        return DataManager.getBoolean("NET_ETHERNET_STATE", false);
    }


    //设备序列号
    public static void putSN(String sn) {
        DataManager.putString("SN", sn);
    }

    public static String getSN() {
        // When no SN is stored, the fallback is read from the device on each call, so it can
        // differ from a value saved with putSN.
        return DataManager.getString("SN", CCLDataUtils.getDeviceSN());
    }

    //CCL服务地址
    public static void putCCLURL(String cclurl) {
        DataManager.putString("CCLURL", cclurl);
    }

    public static String getCCLURL() {
        return DataManager.getString("CCLURL", "http://update.pos-vendor.example:8027");
    }
}
