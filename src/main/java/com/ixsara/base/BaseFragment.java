package com.ixsara.base;

import android.support.v4.app.Fragment;

import com.ixsara.view.ProgressDialogBar;

public class BaseFragment extends Fragment {

    private ProgressDialogBar progressDialogBar;

    /**
     * 显示加载动画
     */
    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        if (progressDialogBar == null) {
            progressDialogBar = ProgressDialogBar.createDialog(getActivity());
        }
        progressDialogBar.setProgressMsg(msg);
        progressDialogBar.show();
    }

    /**
     * 隐藏加载动画
     */
    public void hideProgressDialog() {
        if (progressDialogBar != null && progressDialogBar.isShowing()) {
            progressDialogBar.dismiss();
        }
    }
}
