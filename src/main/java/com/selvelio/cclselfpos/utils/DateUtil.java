package com.selvelio.cclselfpos.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Clock text, "yyyy-MM-dd HH:mm:ss".
     */
    public static String format1(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Whole days from date1 to date2 (positive when date1 is earlier), both parsed with pattern.
     * 0 when either date is missing or cannot be parsed.
     */
    public static long dateDiff(String date1, String date2, String pattern) {
        if (date1 == null || date2 == null) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            // rounded, so a daylight-saving hour does not lose a day
            return Math.round((d2.getTime() - d1.getTime()) / (double) DAY_MILLIS);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "yyyy-MM-dd" of today plus offset days (a negative offset is days ago).
     */
    public static String getOldDate(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }
}
