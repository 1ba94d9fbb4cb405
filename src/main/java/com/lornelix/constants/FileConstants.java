/*
 * Names the files the program keeps. It gives one absolute directory for XML parameters and bare
 * file names for parameter, record, reprint, sign and certificate files. It also defines type bits
 * for local certificates and a CRL, plus a record-area size.
 */
package com.lornelix.constants;

public class FileConstants {
	/**
	 * This is the only absolute path here; every other string is a bare name with no directory.
	 */
	public static final String XMLPARAM = "/data/epay/share/xmlparam";
	public static final String CtrlPARAMFILE = "CtrlParamFile";//终端控制参数
	public static final String COMMPARAMFILE = "CommParamFile";//工控机和网关的通信参数
	public static final String COMMPARAMFILETMS = "CommParamTms";//工控机和TMS的通信参数

	public static final String RECORDLOG 	 = "record";//工控机产生的冲正记录文件
	public static final String RECLOGOTHER 	 = "recLogOth";//产生冲正记录的文件
	public static final String DEBUGDATE 	 = "DEBUG.txt";//测试文件
	public static final String DUPFILE 		 = "dup_file";//重打印文件
	public static final String LONGPAYREC	 = "longpayrec";//预约扣款交易数据采集
	public static final String HUIDQREC   	 = "huidouqrec";//汇兑宝交易数据采集
	public static final String TMSHEAD 		 = "T";//TMS配置文件头文件

	public static final String INITFILE  	 = "initfile";
	public static final String TESTFILE  	 = "TestFile";//终端TMS测试工具的文件
	public static final String FILE_OPERATOR= "operator";//多柜员操作员登录文件

	public static final String SIGNFILE 	 = "sign_file";
	public static final String FORMATFSYSINFO 	 = "frbsys.txt";
	
	public static final String SUBCA 		="subCA.cer";
	public static final String ROOTCA 		="rootCA.cer";
	
	/**local cert type*/
	public static final int LOCAL_CERT_ROOT       = 0x01;	
	/**
	 * LOCAL_CERT_ROOT 0x01, LOCAL_CERT_SUB 0x02 and LOCAL_CRL 0x0100 are distinct bits, so they
	 * can be ORed. For example, root plus CRL is 0x0101.
	 */
	public static final int LOCAL_CERT_SUB       = 0x02;
	public static final int LOCAL_CRL       = 0x0100;
	/**日志、记录区大小**/
	public static final int SIGNLOGSIZE		 = 1024;

}
