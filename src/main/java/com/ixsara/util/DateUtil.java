/*
 * Formats a count of seconds as hours, minutes and seconds. Hours do not wrap at 24, so 90000
 * gives 25:00:00.
 */
package com.ixsara.util;

import java.util.Locale;

public class DateUtil {

    /**
     * 秒数转为 时:分:秒，如 3725 为 01:02:05
     */
    public static String secToTime(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
