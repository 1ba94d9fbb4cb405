/*
 * Validates dotted-quad IPv4 strings and converts between them and their 32-bit value held in a
 * long. hexToIp chains IntegerUtil.fromHexString into longToIp.
 */
package com.lornelix.commons.util;

/**
 * IP地址工具
 */
public class IPUtil {

	/**
	 * 校验IP地址有效性
	 *
	 * @param ip
	 * @return ture:有效,false:无效
	 */
	public static boolean isValidIP(String ip) {
		try {
			if (ip == null || ip.length() == 0) {
				return false;
			}
			String items[] = ip.split("\\.");
			if (items.length != 4) {
				return false;
			}
			for (int i = 0; i < items.length; i++) {
				long l = Long.parseLong(items[i]);
				if (l < 0 || l > 0xff) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			// Non-numeric parts make Long.parseLong throw, and that exception ends up here as
			// false.
			return false;
		}
	}

	/**
	 * IP地址转换成长整数
	 *
	 * @param ip
	 * @return
	 */
	public static long ipToLong(String ip) {
		try {
			if (ip == null || ip.length() == 0) {
				throw new IllegalArgumentException("Illegal ip: " + ip);
			}
			long sub[] = new long[4];
			String items[] = ip.split("\\.");
			if (items.length != 4) {
				throw new IllegalArgumentException("Illegal ip: " + ip);
			}
			for (int i = 0; i < items.length; i++) {
				long l = Long.parseLong(items[i]);
				if (l < 0 || l > 0xff) {
					throw new IllegalArgumentException("Illegal ip: " + ip);
				}
				sub[i] = l;
			}
			return (sub[0] << 24) + (sub[1] << 16) + (sub[2] << 8) + sub[3];
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Illegal ip:" + ip);
		}
	}

	/**
	 * 长整数转换成IP地址
	 *
	 * @param ip
	 * @return
	 */
	public static String longToIp(long ip) {
		StringBuffer sb = new StringBuffer();
		// Only the low 32 bits are used, because each octet is masked to 0..255.
		sb.append((ip >> 24) & 0xFF);
		sb.append(".");
		sb.append((ip >> 16) & 0xFF);
		sb.append(".");
		sb.append((ip >> 8) & 0xFF);
		sb.append(".");
		sb.append(ip & 0xFF);
		return sb.toString();
	}

	/**
	 * 十六进制的IP地址转换成十进制地址
	 *
	 * @param hex
	 * @return
	 */
	public static String hexToIp(String hex) {
		// A hex value with the top bit set comes back as a negative int and widens to a negative
		// long. The byte masks in longToIp still give the right octets: "C0A80101" gives
		// 192.168.1.1.
		long l = IntegerUtil.fromHexString(hex);
		return IPUtil.longToIp(l);

	}
}
