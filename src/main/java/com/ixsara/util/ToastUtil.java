/*
 * Shows short toasts through the application context, so callers need no Activity. The int
 * overload resolves a string resource first, and showShortToast is the same as show.
 */
package com.ixsara.util;

import android.widget.Toast;

import com.ixsara.application.MyApplication;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(MyApplication.getInstance().getString(resId));
    }

    public static void showShortToast(String text) {
        show(text);
    }
}
