/*
 * Base activity that lazily creates one ProgressDialogBar per activity and shows it with a fixed
 * loading message. The dialog is dismissed only when it is actually showing.
 */
package com.ixsara.base;

import android.support.v4.app.FragmentActivity;

import com.ixsara.view.ProgressDialogBar;

public class BaseActivity extends FragmentActivity {

    private ProgressDialogBar progressDialogBar;

    /**
     * 显示加载动画
     */
    public void showProgressDialog() {
        // Created on the first call, then reused for later shows.
        if (progressDialogBar == null) {
            progressDialogBar = ProgressDialogBar.createDialog(this);
        }
        progressDialogBar.setProgressMsg("加载中...");
        progressDialogBar.show();
    }

    /**
     * 隐藏加载动画
     */
    public void hideProgressDialog() {
        // This guard makes hiding before any show, or hiding twice, do nothing.
        if (progressDialogBar != null && progressDialogBar.isShowing()) {
            progressDialogBar.dismiss();
        }
    }
}
