package com.melmerio.trans.api;

import com.lornelix.utils.LoggUtils;
import com.melmerio.trans.api.jni.JFun;

import java.io.UnsupportedEncodingException;

public class Crypto {
    public static String GetJFunVersion_Api() {
        byte[] versionb = new byte[32];

        JFun.GetJFunVersion_jni(versionb);
        String ver = new String(versionb);
        return ver.trim();
    }


    public static int SslGenCSR_Api(String subject, int rsaBit, long rsaE, int version, byte[] p10Out, byte[] p10LenInOut) {
        byte[] subarr = null;
        try {
            subarr = (subject + "\u0000").getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        }

        return JFun.SslGenCSR_jni(subarr, rsaBit, rsaE, version, p10Out, p10LenInOut);
    }


    public static int SslSignPKCS7_Api(String snnum, byte[] indata, int inlen, byte[] outdata, byte[] outlen_int) {
        byte[] subarr = null;
        try {
            subarr = (snnum + "\u0000").getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        }

        int ret = JFun.SslSignPKCS7_Api(subarr, indata, inlen, outdata, outlen_int);
        return ret;
    }


    public static int SslSignPKCS7Mem_Api(String prikey, String cert, byte[] indata, int inlen, byte[] outdata, byte[] outlen_int) {
        byte[] prikeyArr = null;
        byte[] certArr = null;
        try {
            prikeyArr = (prikey + "\u0000").getBytes("GBK");
            certArr = (cert + "\u0000").getBytes("GBK");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        }
        LoggUtils.logger("开始dll加密:" + System.currentTimeMillis());
        int ret = JFun.SslSignPKCS7Mem_Api(prikeyArr, certArr, indata, inlen, outdata, outlen_int);
        LoggUtils.logger("结束dll加密:" + System.currentTimeMillis());
        return ret;
    }


    public static int SslParsePKCS7_Api(byte[] inP7Data, int inLen) {

        int ret = JFun.SslParsePKCS7_Api(inP7Data, inLen);
        return ret;
    }


    public static int SslSaveCertS_Api(String snNum) {
        byte[] subarr = null;
        try {
            subarr = (snNum + "\u0000").getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        }

        int ret = JFun.SslSaveCertS_Api(subarr);
        return ret;
    }


    public static void SetCertFilePath(String path) {
        byte[] subarr = null;
        try {
            subarr = (path + "\u0000").getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        JFun.SetCertFilePath(subarr);

    }


    public static void main(String[] args) {


        byte[] p10Out = new byte[4096];
        byte[] p10Len = {0, 16, 0, 0};
        System.out.println("Test pkcs");


        SetCertFilePath("/home/cert");
        int ret = SslGenCSR_Api("/C=CN/O=CCB/OU=NET_BANK/CN=1303473138536196", 2048, 65537L, 1, p10Out, p10Len);


        System.out.println("ret=" + ret);
        System.out.println("Test pkcs end");

    }


}
