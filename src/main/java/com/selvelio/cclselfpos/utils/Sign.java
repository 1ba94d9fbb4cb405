/*
 * Holds one shared timestamp and its upper-case MD5 signature as static fields, first computed
 * when the class loads. Callers call now() and then read sign, since the two change together only
 * inside now().
 */
package com.selvelio.cclselfpos.utils;

/**
 * 接口 签名相关
 */
public class Sign {
    //密钥
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    //应用标识
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    //时间
    public static String time = String.valueOf(System.currentTimeMillis());
    //签名 md5(secret + appkey + secret + time + secret)
    public static String sign = Md5Utils.getMD5(SIGN_SECRET + "" + SIGN_KEY + "" + SIGN_SECRET + "" + time + "" + SIGN_SECRET).toUpperCase();

    //每次请求时刷新时间和签名，返回新的时间
    public static String now() {
        time = String.valueOf(System.currentTimeMillis());
        sign = Md5Utils.getMD5(SIGN_SECRET + "" + SIGN_KEY + "" + SIGN_SECRET + "" + time + "" + SIGN_SECRET).toUpperCase();
        return time;
    }

}
