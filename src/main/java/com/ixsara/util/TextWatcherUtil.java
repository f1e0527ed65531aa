/*
 * Cuts money input down to two decimal places. For "12.345", the dot is at index 2 and three
 * digits follow, so the text becomes "12.34" with the cursor at the end.
 */
package com.ixsara.util;

import android.widget.EditText;

public class TextWatcherUtil {

    /**
     * 金额输入：小数点后最多保留两位
     */
    public static void getMoneyFormat(String s, EditText editText) {
        int dot = s.indexOf(".");
        if (dot >= 0 && s.length() - dot - 1 > 2) {
            s = s.substring(0, dot + 3);
            editText.setText(s);
            editText.setSelection(s.length());
        }
    }
}
