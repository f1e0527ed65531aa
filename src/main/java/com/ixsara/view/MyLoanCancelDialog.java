/*
 * Shows a dialog with a title and a message whose confirm and cancel buttons both call the same
 * listener. The listener must tell the buttons apart by view id and must dismiss the dialog
 * itself, because a click here does not close it.
 */
package com.ixsara.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixsara.v5yibao.R;

/**
 * 撤销确认框：确定和取消的点击交给传入的监听器
 */
public class MyLoanCancelDialog extends Dialog {

    public MyLoanCancelDialog(Context context, String title, String message, int type, String extra,
            View.OnClickListener listener) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_myloan_cancel);
        ((TextView) findViewById(R.id.myloan_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.myloan_dialog_message)).setText(message);
        findViewById(R.id.confirm_btn).setOnClickListener(listener);
        findViewById(R.id.cancel_btn).setOnClickListener(listener);
    }
}
