/*
 * Holds program-wide mutable state as public static fields, despite the class name. It covers
 * parameter and version strings, the shared system, transaction and control-parameter objects, the
 * send and receive buffers, and screen, timer and card-reader counters. Every caller reads and
 * writes the same instances, so a change made anywhere is seen everywhere.
 */
package com.lornelix.constants;

import com.lornelix.struct.PosCom;
import com.lornelix.struct.SysInfo;
import com.lornelix.struct.TControlParam;

public class GlobalConstants {
	public static int BANK_APPTYPE		    = 0x61;//应用类型
	/**
	 * Java does not treat /x as an escape, so this is twelve plain characters.
	 */
	public static String BANK_BRANCHVER		= "/x03/x05/x01";
	/**参数版本**/
	public static String PARMVERSION 	 = "0000000100000000";
	public static String TMSCCB_FACTORY_ID    =   "99";
	public static byte[] TMSCCB_MACHINE_ID    =   new byte[4];
	public static String CurAppDir  				=	"";
	public static SysInfo gtSysInfo = new SysInfo();
	public static PosCom PosCom  = new PosCom(); 
	public static TControlParam gCtrlParam = new TControlParam();
	/**
	 * One 4096-byte buffer each for sending and receiving, sized from SENDRECVPACKLEN and shared
	 * by all callers.
	 */
	public static byte[] gSendBuf = new byte[CommunicateConstants.SENDRECVPACKLEN];
	public static byte[] gRevBuf = new byte[CommunicateConstants.SENDRECVPACKLEN];
	public static boolean BANK_CCB   				= true;
	
	public static int gStartLine         = 0;
	public static int gEndLine           = 0;
	public static int gFontWide          = 0;
	public static int gScrAscWide        = 0;
	public static int gScrWideBit        = 0;
	public static int gScrHighBit        = 0;
	public static int g_lightOnOff        = 0;
	public static int gStatusTimer        = 0;
	public static int g_timeIdMachState        = 0;
	public static int g_timeoutValForOn;
	public static int g_timeoutValForOff;
	public static int g_cardRdState    = 0;
	public static long G_dbgOutDestApp    = CoreDefConstants.MSG_OUT;
	
	//地理位置信息
	public static String GPS_LOCATION = "000000000000000000";
	public static boolean DemoFlag = false;
	public static int grayLevel = 0;
}
