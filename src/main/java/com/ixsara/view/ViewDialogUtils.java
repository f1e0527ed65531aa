/*
 * A Dialog with a theme chosen by the caller; Closedialog just dismisses it.
 */
package com.ixsara.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 弹出框
 */
public class ViewDialogUtils extends Dialog {

    public ViewDialogUtils(Context context, int theme) {
        super(context, theme);
    }

    public void Closedialog() {
        dismiss();
    }
}
