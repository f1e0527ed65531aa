/*
 * Shows a themed dialog with a title, a message and two buttons, and reports the user's choice
 * through its own onClickListener interface.
 */
package com.ixsara.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixsara.v5yibao.R;

/**
 * 确认/取消对话框
 */
public class ConfirmCancelDialog extends Dialog implements View.OnClickListener {

    public interface onClickListener {
        void confirmClick();

        void cancelClick();
    }

    private onClickListener mListener;

    public ConfirmCancelDialog(Context context, String title, String message) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_confirm_cancel);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
    }

    public void setOnClickListener(onClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs. Without a listener, a click only closes it.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Any clicked view other than the confirm button counts as cancel.
        if (v.getId() == R.id.btn_dialog_confirm) {
            mListener.confirmClick();
        } else {
            mListener.cancelClick();
        }
    }
}
