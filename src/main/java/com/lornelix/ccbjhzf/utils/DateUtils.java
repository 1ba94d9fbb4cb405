/*
 * Wraps SimpleDateFormat to format the current or a shifted time, format a Date, and parse or
 * re-format date strings. Each call builds its own formatter, and failed parses print a stack
 * trace and fall back to the current time.
 */
package com.lornelix.ccbjhzf.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
	/**
	 * 取当前系统时间
	 */
	public static String getCurDate(String format) {
		String time = null;
		// Only this method fixes Locale.CHINESE; the others use the default locale.
		SimpleDateFormat sim = new SimpleDateFormat(format, Locale.CHINESE);
		Date date = new Date(System.currentTimeMillis());
		time = sim.format(date);
		return time;
	}
	
	public static String addCurDate(String format, int days) {
		String backTime = null; // 格式化后的日期
		Date date = new Date(); // 当前的系统日期
		SimpleDateFormat fm = new SimpleDateFormat(format);
		String current = fm.format(new Date(System.currentTimeMillis())); // 当前日期转换成format格式字符串
		Calendar ca = Calendar.getInstance();
		// Calendar.DATE carries into month and year, so adding 1 on a month's last day gives the
		// next month's first; negative days go back.
		ca.add(Calendar.DATE, days); // days为增加的天数
		Date d = ca.getTime(); // 增加days天后的日期
		backTime = fm.format(d); // 增加days天后日期转换成format格式字符串
		return backTime;
	}

	/**
	 * 日期转换成字符串
	 */
	public static String format(Date date, String format) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 字符串转换成日期
	 */
	public static Date parse(String data, String format) {
		// An empty format switches to the default pattern; unparseable text returns the current
		// time, indistinguishable from a real result.
		Date date;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		if (format == null || "".equals(format)) {
			sdf = new SimpleDateFormat();
		}
		try {
			date = sdf.parse(data);
		} catch (Exception e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	/**
	 * 日期转换
	 */
	public static String format(String date, String org_format,
			String dest_format) {
		// Parses with org_format and prints with dest_format, e.g. yyyyMMdd to yyyy-MM-dd inserts
		// dashes; bad input prints the current time.
		Date d;
		SimpleDateFormat sdf = new SimpleDateFormat(org_format);
		if (org_format == null || "".equals(org_format)) {
			sdf = new SimpleDateFormat();
		}
		try {
			d = sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
			d = new Date();
		}
		sdf = new SimpleDateFormat(dest_format);
		return sdf.format(d);
	}

}
