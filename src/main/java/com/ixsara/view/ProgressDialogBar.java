/*
 * Builds a progress dialog that cannot be cancelled with the back key. Instances come only from
 * createDialog, and setProgressMsg changes the text in the layout that is already inflated.
 */
package com.ixsara.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixsara.v5yibao.R;

/**
 * 加载进度框
 */
public class ProgressDialogBar extends Dialog {

    private ProgressDialogBar(Context context) {
        super(context, R.style.ProgressDialogBar);
        setContentView(R.layout.dialog_progress_bar);
        setCancelable(false);
    }

    public static ProgressDialogBar createDialog(Context context) {
        return new ProgressDialogBar(context);
    }

    public void setProgressMsg(String msg) {
        ((TextView) findViewById(R.id.progress_msg)).setText(msg);
    }
}
