// Stand-in for xUtils' LogUtils: an error-level log line.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        // The tag is fixed here, while xUtils' LogUtils builds it from the calling class and
        // method.
        Log.e("ixsara", String.valueOf(msg));
    }
}
