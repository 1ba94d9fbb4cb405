/*
 * Sends HTTP POST requests and returns the response body as text. Each overload normalizes its
 * arguments into one body string and hands it to the String-body overload. That overload opens the
 * connection, sets timeouts, applies headers, writes the body and reads the reply, all in one
 * charset. Only the two-argument overloads send the default headers; passing a null header map
 * sends none. Any failure surfaces as a ServiceException.
 */
package com.lornelix.commons.util;

import com.lornelix.commons.ServiceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpUtil{
	
	private static final String DEFAULT_USER_AGENT="Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; Tablet PC 2.0; .NET4.0C; .NET4.0E)";

	private static final Log logger=LogFactory.getLog(HttpUtil.class);
	
	private static final String DEFAULT_ENCODING=SystemUtil.FILE_ENCODING;

	/**
	 * Built fresh on each call, so a caller that adds entries to the returned Properties does not
	 * affect later requests.
	 */
	private static Properties getDefaultHeader(){
		Properties header=new Properties();
		header.put("accept", "*/*");
		header.put("User-Agent", DEFAULT_USER_AGENT);
		return header;
	}
	
	public static String doPost(String url,Map params){
		return doPost(url, getDefaultHeader(), params, null);
	}
	public static String doPost(String url,String params){
		return doPost(url, getDefaultHeader(), params, null);
	}
	
	public static String doPost(String url,Map header,Map params){
		return doPost(url, header, params, null);
	}
	
	/**
	 * Keys must be Strings and are appended unencoded; only values go through URLEncoder. Pair
	 * order follows the map's key iteration order. For example, {a="x y", b=null} yields
	 * "a=x+y&b=" in that order.
	 */
	public static String doPost(String url,Map header,Map params,String encoding){
		params=params==null?new HashMap():params;
		encoding=encoding==null?DEFAULT_ENCODING:encoding;
		
		StringBuffer req=new StringBuffer();
		Iterator iterator=params.keySet().iterator();
		while(iterator.hasNext()){
			String key=(String)iterator.next();
			Object obj=params.get(key);
			if(req.length()>0){
				req.append("&");
			}
			// A null value still sends its key, as "key=" with an empty value.
			if(obj==null){
				req.append(key).append("=");
				continue;
			}
			try {
				String value=URLEncoder.encode(obj.toString(),encoding);
				req.append(key).append("=").append(value);
			} catch (UnsupportedEncodingException e) {
				//ignore
			}
		}
		return doPost(url, header, req.toString(), encoding);
	}
	
	/**
	 * Each list item must be a String that is already a complete "name=value" pair; items are
	 * joined with "&" unchanged, so ["a=1","b=2"] becomes "a=1&b=2". A null encoding is passed
	 * through and defaulted by the target overload.
	 */
	public static String doPost(String url,Map header,List params,String encoding){
		params=params==null?new ArrayList():params;
		
		StringBuffer req=new StringBuffer();
		Iterator iterator=params.iterator();
		while(iterator.hasNext()){
			String param=(String)iterator.next();
			if(req.length()>0){
				req.append("&");
			}
			req.append(param);
		}
		return doPost(url, header, req.toString(), encoding);
	}
	
	/**
	 * A null header map means no request headers, a null body means an empty body, and a null
	 * encoding falls back to the system file encoding.
	 */
	public static String doPost(String urlstr,Map header,String params,String encoding){
		header=header==null?new HashMap():header;
		params=params==null?"":params;
		encoding=encoding==null?DEFAULT_ENCODING:encoding;
		
		HttpURLConnection conn=null;
		OutputStreamWriter out=null;
		BufferedReader in=null;
		try {
			URL url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			try {
				// The timeouts are set through reflection, with 20 seconds to connect and 40
				// seconds to read. Any failure here is swallowed, and the request then proceeds
				// without them.
				Method connectTimeoutMethod = conn.getClass().getMethod("setConnectTimeout", int.class);
				if (connectTimeoutMethod != null) {
					connectTimeoutMethod.invoke(conn, new Integer(20 * 1000));
				}
				Method readTimeoutMethod = conn.getClass().getMethod("setReadTimeout", int.class);
				if (readTimeoutMethod != null) {
					readTimeoutMethod.invoke(conn, new Integer(40 * 1000));
				}
			} catch (Exception ex) {
				//ignore
			}
			conn.setDoOutput(true); 
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false); //不使用缓存
			conn.setInstanceFollowRedirects(true);
			// Each header value is cast to String, so a non-String value fails the whole request.
			Iterator iterator=header.keySet().iterator();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				String value = (String)header.get(key);
				conn.setRequestProperty(key, value);
			}
			conn.connect();
			if(logger.isDebugEnabled()){
				logger.debug("POST数据:\r\n"+params);
			}
			// The body is written in the same charset later used to decode the response.
			out=new OutputStreamWriter(conn.getOutputStream(), encoding);
			out.write(params);
			out.flush();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(),encoding));
			StringBuffer resp=new StringBuffer();
			String line=null;
			// readLine strips each line terminator, and a "\n" is appended after every line. CRLF
			// replies therefore come back with LF endings, and any non-empty reply ends with "\n".
			while((line=in.readLine())!=null){
				resp.append(line);
				resp.append("\n");
			}
			if(logger.isDebugEnabled()){
				logger.debug("收到报文:\r\n"+resp.toString());
			}
			return resp.toString();
		} catch (Exception e) {
			// This catches everything in the try, including the IOException that
			// HttpURLConnection.getInputStream throws for error status codes.
			throw new ServiceException("POST请求失败",e);
		}finally{
			IOUtil.closeQuietly(in);
			IOUtil.closeQuietly(out);
			try{
				// If the URL could not be parsed, conn is still null; the resulting exception is
				// swallowed here.
				conn.disconnect();
			}catch(Exception e){}
		}
	}
}
