/*
 * Formats a Date as year-month-day, building a new SimpleDateFormat on each call because that
 * class is not thread-safe.
 */
package com.ixsara.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String dateToStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
