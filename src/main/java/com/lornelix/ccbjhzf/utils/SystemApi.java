package com.lornelix.ccbjhzf.utils;

/**
 * 部分网络库和文件操作库 定义了部分API接口
 */
public class SystemApi {
	
	private static final String EnvName = "param.env";
	private static final String EnvNameBk = "paramBk.env";
	private static String BACK_PARAM_FILE = "";
	private static String POSPARAMCONTENT = "POSPARAMCONTENT";
	private static int G_IsUseEnvParam = 1;



	/**
	 * 读取应用信息
	 * @param AppNo
 	 * @param ai
	 * @return
     */
	public static int ReadAppInfo_Api(int AppNo, byte[] ai) {

 		return 1;


	}

	public static void Delay_Api(int ms) {
		try {
			// An interrupt ends the delay early and is not passed on.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 获取应用句柄
	 * @Title: RunApp_Api
	 * @return
	 * @return int
	 */
	public static int RunApp_Api(int AppNo) {
		return 1;
	}

	/**
	 * 获取定时器值
	 * @Title: TimerSet_Api
	 * @return
	 * @return int
	 */
	public static int TimerSet_Api() {
		long TimeId = System.currentTimeMillis();
		// This is the current time in ms, masked to 31 bits so it is never negative. It wraps
		// about every 24.8 days.
		return (int) (TimeId & 0x7FFFFFFF);
	}

	/**
	 * 检查定时器值
	 * @Title: TimerCheck_Api
	 * @param Timeid 开始时的句柄值
	 * @param ms 想要经过的时间（时间设置的超时标准）
	 * @return
	 * @return int
	 */
	public static int TimerCheck_Api(int Timeid, int ms) {
		int CurTime = (int) (System.currentTimeMillis()&0x7FFFFFFFL);
		int TimeMS = 0x7fffffff & ms;
		// The result is 1 once ms have passed since Timeid. For example, with Timeid 1000 and ms
		// 5000 it fires at 6000.
		if (((CurTime - Timeid) & 0x7FFFFFFF) >= TimeMS) {
			return 1;
		}
		return 0;
	}


}
