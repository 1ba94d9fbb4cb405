package com.lornelix.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * @param date yyyyMMdd, 当日 00:00:00
     */
    public static Date toDate(String date) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        fmt.setLenient(false);
        return fmt.parse(date);
    }
}
