/*
 * Holds one HttpURLConnection in conn1. HttpSend1 opens it and checks for status 200, HttpRecv1
 * then appends its body to a caller's StringBuffer, and close1 disconnects it. HttpRecv1 returns
 * -1 until HttpSend1 has set conn1.
 */
package com.lornelix.connect;

import com.lornelix.utils.SystemApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnect {
	private HttpURLConnection conn1 = null;
	private OutputStream outStream1 = null;
	private InputStream inStream1 = null;
	
	//建立HTTP连接，响应码为200时返回0，否则返回-1
	public int HttpSend1(String path, int CheckTimeOutS)
	{
		int i;	
		
		try 
		{		
			URL url = new URL(path);
			conn1 = (HttpURLConnection)url.openConnection();			
			//设置连接超时（秒）
			conn1.setConnectTimeout(CheckTimeOutS * 1000);			
			conn1.connect();
			// getResponseCode sends the request, a GET by default. Any exception, such as a
			// malformed URL, returns -1, and no read timeout is set here.
			i = conn1.getResponseCode();	
			if(i != HttpURLConnection.HTTP_OK)
			{
				return -1;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}	
	
	//逐行读取响应内容，超时返回0xFF，出错返回-1
	public int HttpRecv1(StringBuffer sb, int RxdTimeOutMs)
	{
		int i;
		try
		{
			if(conn1 == null)
			{
				return -1;
			}
			int TimeId, TimeOutMs;
			TimeId = SystemApi.TimerSet_Api();
			// Clearing the sign bit keeps the value non-negative; 0 turns the timeout check off,
			// so reading runs to the end of the body.
			TimeOutMs = RxdTimeOutMs & 0x7FFFFFFF;
			BufferedReader br = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
				if (TimeOutMs > 0)
				{
					// The timer is checked only after a line has been appended, so a blocking
					// readLine is not cut short.
					i = SystemApi.TimerCheck_Api(TimeId, TimeOutMs*1000);
					if (i != 0)
					{
						return 0x000000FF;
					}
				}
			}
		}
		catch(Exception e)
		{
			return -1;
		}
		return 0;				
	}
	
	public void close1()
	{
		if (inStream1 != null)
		{
			try
			{
				inStream1.close();
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}	
		}
		if (outStream1 != null)
		{
			try
			{
				outStream1.close();
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
		}
		if(conn1 != null)
		{
			conn1.disconnect();
		}		
	}
}
