/*
 * Disables a button for 60 seconds while showing the seconds left, then restores its original text
 * and enables it again. init must be called before start.
 */
package com.ixsara.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮：倒计时 60 秒，期间不可点击
 */
public class CountDownButton {

    private Button mButton;

    public void init(Activity activity, Button button) {
        mButton = button;
    }

    public void start() {
        final CharSequence text = mButton.getText();
        mButton.setEnabled(false);
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so the first tick at about 59,990 ms shows 60 rather than 59.
                mButton.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                mButton.setText(text);
                mButton.setEnabled(true);
            }
        }.start();
    }
}
