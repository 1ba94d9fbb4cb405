package com.lornelix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The current time in the given SimpleDateFormat pattern. */
    public static String getCurDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
