/*
 * Holds the 4096-byte send/receive buffer length and four distinct channel codes, 0 through 3.
 */
package com.lornelix.constants;

public class CommunicateConstants {
	/**发送接收缓存长度**/
	public static final int SENDRECVPACKLEN = 4096;
	/**TMS通信**/
	public static final int COMMTMS= 0;
	/**交易通信**/
	public static final int COMMTRADE= 1;
	/**网关通信**/
	public static final int COMMGATE= 2;
	/**金卡工程**/
	public static final int COMMCARDSAY= 3;
}
