/*
 * Holds three-character string codes for the ZMK, ZPK, ZAK and ZEK key types.
 */
package com.lornelix.commons.hsm;

/**
 * 密钥类型代码
 */
public class KeyType {
	public static final String ZMK = "000";
	public static final String ZPK = "001";
	public static final String ZAK = "008";
	public static final String ZEK = "00A";
	
}
