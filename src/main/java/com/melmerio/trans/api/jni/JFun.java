/*
 * Declares static native entry points into the library loaded from CcbTrans.dllPath; text
 * arguments come in as byte arrays, and results come back as int return codes or through output
 * arrays the caller allocates.
 */
package com.melmerio.trans.api.jni;

import com.lornelix.trans.CcbTrans;

public class JFun {

	static {
		try {
			// Runs once, on first use of this class, so the path must be set before then.
			System.load(CcbTrans.dllPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 取得JNI函數庫版本號 */
	public native static void GetJFunVersion_jni(byte[] version);


	public native static int SslGenCSR_jni(byte[] subject, int rsaBit, long rsaE, int version, byte[] p10Out, byte[] p10LenInOut);

	/**
	 * PKCS7簽名 - 訪問jnikey
	 */
	public native static int SslSignPKCS7_Api(byte[] snnum, byte[] indata, int inlen, byte[] outdata, byte[] outlen_int);

	/**
	 * 不使用jnikey的簽名
	 */
	public native static int SslSignPKCS7Mem_Api(byte[] prikey, byte[] cert, byte[] indata, int inlen, byte[] outdata, byte[] outlen_int);


	public native static int SslParsePKCS7_Api(byte[] inP7Data, int inLen);

	/****保存pkcs7的cert相关***/
	public native static int SslSaveCertS_Api(byte[] snNum);


	public native static void SetCertFilePath(byte[] path);
}
