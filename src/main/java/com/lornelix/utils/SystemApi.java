/*
 * Provides millisecond timers built on a 31-bit slice of the system clock, a sleep helper, and
 * read and write access to param.env in the application directory. Reads come from the
 * [POSPARAMCONTENT] section of param.env. PutEnv_Api writes into paramBk.env, which replaces
 * param.env only when the key RECOVERENV is put. IsEnvParam_Api sets G_IsUseEnvParam to 1, and
 * GetEnv_Api checks that flag before any lookup. Every method is synchronized on the class.
 */
package com.lornelix.utils;

import java.io.File;

public class SystemApi {
	private static final String EnvName = "param.env";
	private static final String EnvNameBk = "paramBk.env";
	
	private static String BACK_PARAM_FILE = "";
	private static String POSPARAMCONTENT = "POSPARAMCONTENT";
	
	private static int G_IsUseEnvParam=1;       //是否使用参数文件 param.env
	
	
	public static synchronized int ReadAppInfo_Api(int AppNo, byte[] ai) {
		return 1;
	}
	
	public static synchronized int RunApp_Api(int AppNo) {
		return 1;
	}
	
	public  static synchronized int TimerSet_Api(){
		
		long TimeId = System.currentTimeMillis();
		// Masking to 31 bits keeps the id non-negative, so TimerCheck_Api can subtract it.
		return (int)(TimeId & 0x7FFFFFFF);
	}
	
	public static synchronized int TimerCheck_Api(int Timeid,int ms){
		int CurTime = (int)(System.currentTimeMillis() & 0x7FFFFFFF);
		int TimeMS = ms & 0x7FFFFFFF;
		
		// Masking the difference handles wraparound: with Timeid 0x7FFFFFF0 and CurTime 0x10, the
		// difference masks to 32 ms.
		if(((CurTime - Timeid) & 0x7FFFFFFF) >= TimeMS){
			return 1;
		}
		return 0;
	}
	
	public static synchronized void Delay_Api(int ms){
		try {
			/*以毫秒为单位*/
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/*删除参数文件*/
	public static synchronized void ClearEnvParam_Api(){
		String FileName = FileApi.getAppPath() + File.separator + EnvName;
		
		FileApi.DelFile_Api(FileName);
	}
	
	public static synchronized boolean IsEnvParam_Api(){
		//没有参数文件，返回FALSE
		G_IsUseEnvParam=1;      		        //缺省打开参数
		
		String FileName = FileApi.getAppPath() + File.separator + EnvName;
		int FileLen;
		int index = -1;
		FileLen = FileApi.GetFileSize_Api(FileName);
		if(FileLen == 0){
			return false;
		}
		
		byte[] Buf = new byte[FileLen];
		byte[] Length = new byte[4];
		// The read length is handed to ReadFile_Api as a 4-byte array.
		ByteConversions.int2lArry(Length,FileLen);
		
		FileApi.ReadFile_Api(FileName, Buf, 0, Length);

		String ReadBuf;
		try {
			ReadBuf = new String(Buf,"GBK");
			String str = "[" + POSPARAMCONTENT + "]";
			
			// The file counts as a parameter file only if the decoded text contains the section
			// header.
			index = ReadBuf.indexOf(str);
		} catch (Exception e) {
			
			return false;
		}

		if(index == -1){
			return false;
		}else{
			return true;
		}		
	}


	/**
	 * Returns 1 only when the key has a non-empty value that passes the check; the value is then
	 * copied into szValue.
	 */
	public static synchronized int GetEnv_Api(String szName,byte[] szValue,int flag,int bufsize,int Min,int Max){
		int bRet = 0;
		
		String envFileName;
		
		if(szName == null || szValue == null){
			return 0;
		}
		
		if(0 != G_IsUseEnvParam){  //打开了参数判断标志
		
		if(szName.length() == 0)
			return 0;
		
		String FileName = FileApi.getAppPath();
		
		if(!FileName.endsWith("/")){
			FileName = FileName + File.separator;
		}
		envFileName = FileName + EnvName;
		
		// The lookup fills this zeroed 1024-byte buffer and uses an empty default.
		byte[] returnedBytes = new byte[1024];
		ByteUtils.memset(returnedBytes, 0,returnedBytes.length);
		
		FileApi.GetPrivateProfileString_Api(POSPARAMCONTENT, szName, "", returnedBytes, envFileName);
		
		int rbLen = ByteUtils.strlen(returnedBytes);

		if(rbLen == 0)
			return 0;
		
		String p;
		try {
			p = new String(returnedBytes,"GBK");
			p  = p.trim();
			// 去掉值后面的注释
			int commenPos = p.indexOf("/*");
			if(commenPos != -1)
				p = p.substring(0,commenPos);
			else{
				commenPos = p.indexOf("//");
				if(commenPos != -1)
					p = p.substring(0,commenPos);
			}
			p = p.trim();
		} catch (Exception e) {
			return 0;
		}
		
		byte[] valueTemp;
		try {
			valueTemp = p.getBytes("GBK");
		} catch (Exception e1) {
			return 0;
		}
		
		// Bit 0 of flag selects a text value limited to bufsize bytes. Otherwise the value is
		// parsed as a number and must lie in Min..Max inclusive, so "30" with Min 1 and Max 99
		// passes.
		if((flag & 1) != 0){
			int valueTempLen;
			try{
				valueTempLen = ByteUtils.strlen(valueTemp);
			}catch(Exception e){
				return 0;
			}
			
			if(valueTempLen > bufsize){   //参数值太长
				return 0;
			}
		}
		else{   //数字，判断范围
			long lValue;
			
			try{
				lValue = MathsApi.AscToLong_Api(valueTemp, ByteUtils.strlen(valueTemp));
			} catch(Exception ex){
				return 0;
			}
			
			if(lValue < Min){  //小于最小值
				return 0;
			}
			
			try{
				lValue = MathsApi.AscToLong_Api(valueTemp, ByteUtils.strlen(valueTemp));
			} catch(Exception ex){
				return 0;
			}
			
			if(lValue > Max){  //大于最大值
				return 0;
			}
		}
		ByteUtils.memset(szValue, 0, szValue.length);
		ByteUtils.strcpy(szValue, valueTemp);
		bRet = 1;
		}
		
		else
			bRet = 0;
		
		return bRet;
	}

	public static synchronized int PutEnv_Api(String szEvnName,String szEvnValue,int EnvVaulueLen) {
		int bRet = 0;
		String backFileName;
		
		// Return codes are 1 for a null name or negative length, 2 for a null value, 3 when no
		// backup exists to recover, and 0 otherwise.
		if(szEvnName == null || EnvVaulueLen < 0){
			return 1;
		}

		
		if(szEvnValue == null){
			return 2;
		}

		String FileName = FileApi.getAppPath();

		
		if(!FileName.endsWith("/")){
			FileName = FileName + File.separator;
		}
		
		String envFileName = FileName + EnvName;
		backFileName = FileName + EnvNameBk;
		
		//判断是否需要恢复过程
		if(szEvnName.contentEquals("RECOVERENV")){
			
			int EnvLen = FileApi.GetFileSize_Api(backFileName);
			
			if(EnvLen <= 0){
				return 3;
			}
			
			// Recovery deletes param.env and renames paramBk.env into its place.
			FileApi.DelFile_Api(envFileName);
			FileApi.ReNameFile_Api(backFileName, envFileName);
			return 0;
		}
		String keyName;
		try{

			// Names over 20 GBK bytes are cut by whole characters, so fifteen two-byte characters
			// shrink to ten.
			if(ByteUtils.strlen(szEvnName.getBytes("GBK")) > 20){    //键名最长20
				int end = Math.min(20, szEvnName.length());
				while(szEvnName.substring(0, end).getBytes("GBK").length > 20){
					end--;
				}
				keyName = szEvnName.substring(0, end);
			}else{
				keyName = String.valueOf(szEvnName);
			}
		}catch(Exception e){
			keyName = String.valueOf(szEvnName);
		}
		
		//值最长120
		String ValueName = szEvnValue.substring(0,((EnvVaulueLen > 120)?120:EnvVaulueLen));
		
		// Writes go only to paramBk.env, and GetEnv_Api sees them after a RECOVERENV call.
		FileApi.WritePrivateProfileString_Api(POSPARAMCONTENT, keyName, ValueName, backFileName);
		
		bRet = 0;
		
		return bRet;
	}
}
