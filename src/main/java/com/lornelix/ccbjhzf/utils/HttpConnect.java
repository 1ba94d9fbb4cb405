/*
 * Runs one HTTP exchange through a single static connection, so calls must go in order: HttpSend
 * opens the URL and checks for status 200, HttpRecv reads the response body from that same
 * connection, and Close disconnects it. Each new HttpSend replaces the connection that the other
 * two methods use.
 */
package com.lornelix.ccbjhzf.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP通讯库 定义了部分网络库原型
 */
public class HttpConnect {

	/**
	 * Shared by all three methods; it stays null until the first HttpSend gets as far as opening a
	 * connection.
	 */
	private static HttpURLConnection conn = null;
	private static OutputStream outStream = null;
	private static InputStream inStream = null;

	/**
	 * Http连接、发送数据
	 * @Title: HttpSend
	 * @param httpurl
	 * @param CheckTimeOutS
	 * @return int
	 */
	public static int HttpSend(String httpurl, int CheckTimeOutS) {

		try {
			URL url = new URL(httpurl);

			conn = (HttpURLConnection) url.openConnection();
			// The argument is in seconds, so 10 becomes a 10000 ms connect timeout.
			conn.setConnectTimeout(CheckTimeOutS *1000);
			 conn.connect();
			     // getResponseCode sends the request and waits for the status; any status other
			     // than 200 falls through to -1.
			     if (conn.getResponseCode() == 200) return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return -1;
	}

	
	/**
	 * 接收服务器返回
	 * @Title: HttpRecv
	 * @param rxdData
	 * @param RxdTimeOutMs
	 * @return int
	 */
	public static int HttpRecv(StringBuffer rxdData, int RxdTimeOutMs) {
		try {
			if (conn == null)
				return -1;
			int TimeId = SystemApi.TimerSet_Api();
			// Clearing the sign bit keeps the value non-negative, and 0 turns the time limit off.
			// The check below multiplies it by 1000, so 5 allows 5000 ms.
			int i = RxdTimeOutMs & 0x7FFFFFFF;
			String line = "";
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while ((line = br.readLine()) != null) {
				rxdData.append(line);
				// The timer is only checked after a whole line arrives, so a blocked readLine is
				// not cut short; on timeout the lines read so far stay in rxdData and 255 is
				// returned.
				if ((i > 0)
						&& (SystemApi.TimerCheck_Api(TimeId, (i * 1000)) != 0))
					return 255;
			}
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	public static void Close() {
		if (inStream != null) {
			try {
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (outStream != null) {
			try {
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (conn != null){
			conn.disconnect();
		}
	}

}
