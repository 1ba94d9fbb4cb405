/*
 * Collects the int codes shared across the program: display rows and attributes, input-mode bits,
 * track lengths, key codes, transport, phone and printer values, timers, card types and return
 * codes. Some groups are bit flags meant to be combined with | and tested with &, while others are
 * plain enumerations. Values repeat within and across groups, so a number has meaning only
 * together with the field or call it came from. Every field is a compile-time constant except
 * TIMEAUTO.
 */
package com.lornelix.constants;

/**
 * 非标座机基础定义
 */
public final class CoreDefConstants {
	/**
	 * Zero-based: LINEn equals n - 1, so LINE1 is 0 and LINE8 is 7.
	 */
	public final static int LINE1 = 0;
	public final static int LINE2 = 1;
	public final static int LINE3 = 2;
	public final static int LINE4 = 3;
	public final static int LINE5 = 4;
	public final static int LINE6 = 5;
	public final static int LINE7 = 6;
	public final static int LINE8 = 7;

	/**
	 * The sixteen MMI_ values each take a different one of the low sixteen bits. Modes therefore
	 * combine with | and are tested with &. For example, MMI_NUMBER | MMI_POINT is 0x41, and (mode
	 * & MMI_PWD) != 0 picks out password entry.
	 */
	public static final int MMI_NUMBER    		=     (1);     /* 只可输入数字 */
	public static final int MMI_SYMBOL    		=     (0x02);  /* 只可输入符号 */
	public static final int MMI_HEX       		=     (0x04);
	public static final int MMI_LETTER    		=     (0x08);  /* 只可输入字母 */
	public static final int MMI_T9        		=     (0x10);  /* 可输入T9中文 */
	public static final int MMI_DISP      		=      (0x400);
	public static final int MMI_TIME      		=      (0x100);
	public static final int MMI_DATETIME       	=      (0x800);
	public static final int MMI_MULTTASK       	=      (0x200);


	public static final int MMI_POINT     		=     (0x040);  /* 可输入小数点 */
	public static final int MMI_LEFT      		=     (0x020);  /* 输入数字金额时，数字从左侧输入 */
	public static final int MMI_PWD       		=     (0x080);  /* 密码输入 */
	public static final int MMI_JNCODE         	=     (0x1000);
	public static final int MMI_QWCODE         	=     (0x2000);
	public static final int MMI_GBCODE         	=     (0x4000);
	public static final int MMI_TRAN_PWD       	=     (0x8000);

	/**
	 * TK1 and TK3 share a maximum of 142 and a CHG length of 1280, while TK2 uses 66 and 640. Each
	 * minimum is below its maximum.
	 */
	public static final int TK1_MIN_LEN   		=     5;
	public static final int TK2_MIN_LEN   		=     14;
	public static final int TK3_MIN_LEN   		=     19;
	public static final int TK1_LEN       		=     142;
	public static final int TK2_LEN       		=     66;
	public static final int TK3_LEN       		=     142;
	public static final int TK1_CHG_LEN   		=     1280;
	public static final int TK2_CHG_LEN   		=     640;
	public static final int TK3_CHG_LEN   		=     1280;


	/**
	 * DEV_MAG_TK1_EN and DEV_IC_NO are both 0, and the DEV_SIM values run 1 to 3. Compare these
	 * with == rather than masking them as bits.
	 */
	public static final int DEV_MAG_TK1_EN   	=     0x00000000;
	public static final int DEV_MAG_TK1_DIS   	=     0x00000001;
	public static final int DEV_IC_NO			=     0x00000000;
	public static final int DEV_SIM_NO1			=     0x00000001;
	public static final int DEV_SIM_NO2		=     0x00000002;
	public static final int DEV_SIM_NO4		=     0x00000003;
	public static final int LCDMAXDISP       	= 	         20;
	public static final int LCDCHARWIDTH       	= 	          6;
	public static final int LCDWORDWIDTH       	= 	         12;
	public static final int MAXROW = 5;
	public static final int MAXCOL = 128;
	/**
	 * Only OVERLINE 0x20, DOWNLINE 0x40 and RDISP 0x10 are lone higher bits. The rest of this
	 * group reuse small values: NSD, FDISP and EQU are all 0, INCOL and LIT are 2, LDISP and RNE
	 * are 4, FLASH and COM are 5, and NFN and FSK are 6. Equal constants cannot both be case
	 * labels in one switch.
	 */
	public static final int NSD           =     (0);
	public static final int OVERLINE      =     (0x20);
	public static final int DOWNLINE      =     (0x40);
	public static final int NOFDISP       =     (0x01);
	public static final int FDISP         =     (0);
	public static final int LDISP         =     (0x04);
	public static final int RDISP         =     (0x10);
	public static final int FLASH         =     (0x05);
	public static final int NFN           =     (0x06);
	public static final int NFS           =     (0x03);
	public static final int RNE           =     (0x04);
	public static final int INCOL         =     (0x02);
	public static final int NNF           =     (0x08);
	public static final int FEnd          =     (0x09);
	public static final int FNF           =     (0x0A);
	public static final int LST           =     (0x0B);
	public static final int LIT           =     (0x02);
	public static final int FSK           =     (0x06);
	public static final int CSR           =     (0x07);
	public static final int COM           =     (0x05);
	public static final int EQU           =     (0);

	/**
	 * X86 键盘排列
	 *
	 */
	public final static int CLEAR = 0x7C;
	public final static int CANCELKEY = 0x8C;
	public final static int ESC = 0x7B;
	public final static int ENTER = 0x7D;
	public final static int SET = 0x20;

	/**
	 * UP and PGUP share 0x0A, as do DOWN and PGDWON at 0x0B, LEFT and PGLEFT at 0x06, and RIGHT
	 * and PGRIGHT at 0x07. Code that receives one of these values cannot tell the two names apart.
	 */
	public final static int UP = 0x0A;
	public final static int PGUP = 0x0A;

	public final static int DOWN = 0x0B;
	public final static int PGDWON = 0x0B;

	public final static int LEFT = 0x06;
	public final static int PGLEFT = 0x06;

	public final static int RIGHT = 0x07;
	public final static int PGRIGHT = 0x07;

	/**shift F1**/
	public final static int F1 = 0x11;
	/**shift F2**/
	public final static int F2 = 0x12;
	/**shift F3**/
	public final static int F3 = 0x13;

	public final static int RETURNKEY = 0x1d; //Return
	public final static int KEYOK = 0x01;
	public final static int KEYNULL = 0x00;

	/**
	 * DIGITAL0 to DIGITAL9 are the ASCII codes of '0' to '9', so key - DIGITAL0 gives the digit.
	 * For example, DIGITAL7 is 0x37, and 0x37 - 0x30 = 7.
	 */
	public final static int DIGITAL0 = 0x30;
	public final static int DIGITAL1 = 0x31;
	public final static int DIGITAL2 = 0x32;
	public final static int DIGITAL3 = 0x33;
	public final static int DIGITAL4 = 0x34;
	public final static int DIGITAL5 = 0x35;
	public final static int DIGITAL6 = 0x36;
	public final static int DIGITAL7 = 0x37;
	public final static int DIGITAL8 = 0x38;
	public final static int DIGITAL9 = 0x39;

	/**
	 * These are written in decimal, unlike the hex codes above. FUNCTION at 20 is 0x14, just past
	 * F3 at 0x13.
	 */
	public final static int FUNCTION = 20;
	public final static int ACCOUT = 21;
	public final static int MENU = 22;
	public final static int BACK = 23;
	public final static int PAY = 24;
	public static final int ALPHA            =     25;           /* 快捷键 */
	public static final int DEL              =     26;           /* 快捷键 */
	public final static int KEY_REPRINT = 28;

	public static final int BIG = 1;


	public final static int PHONEENABLEW = 1;
	public final static int PHONEENABLEO = 2;
	public final static int PHONEUNENABLE = 0;

	/**
	 * 通信模块初始化返回码
	 **/
	public final static int WFL   = 1;
	/**
	 * WFL and SER are both 1, and ISF and ISL are 1 and 2, the same values as SER and RFL. A
	 * return of 1 therefore has no single name.
	 */
	public final static int SER   = 1;
	public final static int RFL   = 2;
	public final static int ISF   = 0x0001;
	public final static int ISL   = 0x0002;
	/**
	 * 通信方式定义
	 *
	 */
	public final static int MODEM = 0;
	/**
	 * Transport codes are plain values, not flags. LAN is 3, which equals CDMA | GPRS, so a mode
	 * is compared with == and never ORed. CTRLA at 0x80 sits in this block and equals SIDELINE.
	 */
	public final static int CDMA = 1;
	public final static int GPRS = 2;
	public final static int PPP = 4;
	public final static int BLUETOOTH = 8;
	public final static int LAN = 3;
	public static final int CTRLA  		  =     (0x80);
	public final static int WIFI = 7;
	public final static int SMS = 12;
	/**System Error Return Code **/


	public final static int TRUE            = 1;
	/**
	 * Two return conventions meet here. SUCCESS is 1 and FAILOPR is 0, yet SOK is also 0, so a 0
	 * result means failure or success depending on which set the called routine follows. NULL is
	 * an int 0, not a reference.
	 */
	public final static int FALSE            = 0;

	public final static int NULL            = 0;

	public final static int LANG_CH         = 0;
	public final static int LANG_PERSIAN    = 1;
	public final static int SUCCESS         = 1;
	public final static int FAILOPR         = 0;
	public final static int SOK             = 0;
	public final static int PARAMERROR      = 237;
	public final static int PARAMNULL       = 238;

	/**
	 * TIMEAUTO is not final, so it can be reassigned at run time. Because it is not a constant, it
	 * also cannot be a switch case label.
	 */
	public static int TIMEAUTO = 0;
	
	

	/**
	 * LOG 档 TAG 常数
	 **/


	public final static int MSG_OUT          = 0;
	/**
	 * These small groups reuse values: MSG_SERVICE, MSG_HIGH and MSG_KEEP are all 1. MSG_OUT is
	 * the start value of GlobalConstants.G_dbgOutDestApp.
	 */
	public final static int MSG_SERVICE      = 1;
	public final static int MSG_TERMINAL     = 2;
	public final static int MSG_HIGH         = 1;
	public final static int MSG_NORMAL       = 0;
	public final static int MSG_KEEP         = 1;
	public final static int MSG_DISCARD      = 2;
	public final static int MSG_INIT = 0;


	/**
	 * These phone codes run 1 to 14 but are not unique. WAIT_BE_HOOK and REDIAL are both 9, and
	 * NOHOOK and REC_DTMF_DATA are both 4, so a received 9 or 4 maps to two names.
	 */
	public final static int OFF_HOOK       = 7;    //摘机
	public final static int ON_HOOK        = 8;    //挂机
	public final static int BE_ON_HOOK     = 10;   //另一分机挂机
	public final static int WAIT_BE_HOOK   = 9;    //等待另一分机挂机
	public final static int DAIL_EN        = 11;   //等待拨号
	public final static int DAILING        = 12;   //拨号中
	public final static int DAIL_OK        = 1;    //拨号成功
	public final static int DAIL_FAIL      = 2;    //拨号失败
	public final static int NOHOOK         = 4;    //无摘机(空闲)
	public final static int REDIAL         = 9;    //重播
	public final static int RING           = 5;    //振玲
	public final static int RING_LOSS      = 6;    //振铃失败
	public final static int CID            = 14;   //来电码
	public final static int TAIKING        = 13;
	public final static int REC_FSK_DATA   = 3;
	public final static int REC_DTMF_DATA  = 4;

	/**
	 * Printer status and type codes overlap. PRN_FINISH, PRN_THMTYPE4848 and FULLDOT_PRN are all
	 * 0x88, and PRN_NO_PAPER and FEED_PAPER are both 0xAA. HZ2020_PRN, DOUBLESIZE_PRN and
	 * HALFDOT_PRN equal PRN_THMTYPE0816, PRN_THMTYPE4824 and PRN_THMTYPE2424. The value alone does
	 * not say which group it came from.
	 */
	public final static int PRN_FREE              =   0 ;
	public final static int PRN_PRINTING          =   0x60   ;
	public final static int PRN_FEEDING           =   0x61   ;
	public final static int PRN_THMTYPE2424       =   0x55     ;
	public final static int PRN_THMTYPE2448       =   0x66     ;
	public final static int PRN_THMTYPE0816       =   0x87     ;
	public final static int PRN_THMTYPE4848       =   0x88     ;
	public final static int PRN_THMTYPE4824       =   0x99     ;
	public final static int PRN_FINISH            =   0x88     ;
	public final static int PRN_CANCE             =   0x90     ;
	public final static int PRN_NO_PAPER          =   0xAA     ;
	public final static int PRN_OVER_TEMP         =   0xBB     ;
	public final static int HZ2020_PRN   		  =   0x87;
	public final static int FULLDOT_PRN   		=   0x88;
	public final static int DOUBLESIZE_PRN		=   0x99;
	public final static int HALFDOT_PRN		  	=   0x55;
	public final static int PRN_BMP              =  0xA0     ;
	public final static int FEED_PAPER           =  0xAA     ;

	//time
	public final static int START_TIMER	  =   0;//启动定时器
	public final static int CLOSE_TIMER	  =   1;//关闭定时器
	public final static int MAXCHAR_POS      = 21;    //液晶最大多显字符数
	/**
	 * Each timer's _MS value is 50 times its _LENGTH, for example IME 16 × 50 = 800 and USR2 3 ×
	 * 50 = 150. The four _MASK values are the separate bits 0x01, 0x02, 0x04 and 0x08, so masks
	 * may be ORed together.
	 */
	public static final int TIMER_USR1_LENGTH  = 2;
	public static final int TIMER_TQS_LENGTH  = 1;   //读卡返回延时查询定时器
	public static final int TIMER_TQS_MS      = 50; //读卡时间返回延时定时器
	public static final int TIMER_USR1_MS     = 100; //最小延时定时器
	public static final int TIMER_USR2_LENGTH  = 3;   //标志定时器
	public static final int TIMER_USR2_MS     = 150; //标志定时器
	public static final int TIMER_IME_LENGTH  = 16;   //口令定时器
	public static final int TIMER_IME_MS      = 800; //口令定时器
	public static final int TIMER_TQS_MASK    = 0x01;
	public static final int TIMER_USR1_MASK   = 0x04;
	public static final int TIMER_USR2_MASK   = 0x08;
	public static final int TIMER_IME_MASK    = 0x02;

	/**卡片类型**/
	public static final int PEDICCARD 	      = 1; // 内部IC卡
	public static final int EXICCARD 	      = 2; // 外部IC卡(SAM)
	public static final int PEDPICCCARD 	  = 3; // 内部非接CPU卡
	public static final int EXPICCCARD 		  = 4; // 外部非接CPU卡

	/**卡操作结果**/
	public static final int CARDOPSSUC        = 1;
	/**
	 * A card operation reports 1 on success and 0xAA on error, so 0 is neither.
	 */
	public static final int CARDOPSERR        = 0xAA;


	/**phone tel modem state**/
	public static final int TEL_MODEM_IDLE      = 0x00000000;


	public static final int    TOPWDPAD 	=   0x0;


	public static final int  NO_CARRY          =   15;
	public static final int  SSL               =   9;
	public final static int CDISP       = 8;

	/**dail in/out**/
	public final static int DIALOUT = 2;
	public final static int DIALIN                   = 3;
	public static final int SYSDIRLEN  			    =     31; /*最大文件夹路径长度*/
	public static final int FORMFEED       			    =     0x20;


	/**
	 * PHONEFLAG_ values are separate bits (0x02, 0x04, 0x08, 0x10, 0x80), so several can be set at
	 * once and tested with &. PHONEFLAG_VACANCY is 0 and means no bit is set.
	 */
	public final static int PHONEFLAG_NOHOOK        =     0x00000010;

	public final static int PHONEFLAG_SPK          			  =      0x00000002;
	public final static int PHONEFLAG_VACANCY       		  =     0;
	public final static int PHONEFLAG_ENABLE        		  =     0x00000004;
	public final static int PHONEFLAG_UNENABLE      		  =     0x00000080;
	public final static int PHONEFLAG_HALT                  = 0x00000008;

	/**电话状态**/
	public static final int  PHONESTATE_VACANCY  	  =      0x00000000;
	/**
	 * Phone states are exact values, not flags: they run 0x01 to 0x0E, then 0x20 to 0x24, 0x30,
	 * 0x40 and 0xFF. PHONESTATE_NOHOOK_HALT (0x21) equals PHONESTATE_NOHOOK |
	 * PHONESTATE_DIAL_SUCCESSFUL, so masking would mix states up; compare with ==.
	 */
	public final static int PHONESTATE_DIAL_SUCCESSFUL      =     0x00000001;
	public final static int PHONESTATE_DIAL_FAILING         =     0x00000002;
	public final static int PHONESTATE_FSK_DATA             =     0x00000003;
	public final static int PHONESTATE_DTMF_DATA            =     0x00000004;
	public final static int PHONESTATE_RING                 =     0x00000005;
	public final static int PHONESTATE_RING_VANISH          =     0x00000006;
	public final static int PHONESTATE_TALKING       		  =     0x00000007;
	public final static int PHONESTATE_HALT                 =     0x00000008;
	public final static int PHONESTATE_WAIT_TALKING         =     0x00000009;
	public final static int PHONESTATE_OTHAR_HALT           =     0x0000000A;
	public final static int PHONESTATE_MAY_DIAL             =     0x0000000B;
	public final static int PHONESTATE_DIALING              =     0x0000000C;
	public final static int PHONESTATE_CALLING      		  =     0x0000000D;
	public final static int PHONESTATE_CALLDISPLAY          =     0x0000000E;
	public final static int PHONESTATE_NOHOOK               =     0x00000020;
	public final static int PHONESTATE_NOHOOK_HALT          =     0x00000021;
	public final static int PHONESTATE_CALLING_APP          =     0x00000022;
	public final static int PHONESTATE_HALT_APP             =     0x00000023;
	public final static int PHONESTATE_MENUNOHOOK           =     0x00000024;
	public final static int PHONESTATE_CALL_START           =     0x00000030;
	public final static int PHONESTATE_SEVERIN              =     0x00000040;
	public final static int PHONESTATE_MENU                 =     0x000000FF;

	public static final int PHONELINE_FAIL    =    0;
	public static final int PHONELINE_NOHALT  =    1;
	public static final int PHONELINE_EXT     =    2;
	public static final int PHONELINE_NOLINE  =    3;

	public final static int AER           =   5;  //获取外部接口串口号

	public final static int READMAG_ERR   =   55;

	public static final int SIDELINE    =    (0x80);  //侧边线
	public static final int PHONEINPUTO  =   3;
	/**
	 * TK_DATA is 0x31, the same value as DIGITAL1, so the two names cannot be told apart by value.
	 */
	public final static int TK_DATA = 0x31;
}
