/*
 * Base fragment with the same lazy loading dialog as BaseActivity, plus a custom message option.
 * It also has two gates that post the stored login token to a member URL and run a callback only
 * when the server reports success. Both gates share checkMember. The dialog shows when the request
 * starts and hides when it finishes, and failures show a generic error toast. A success response
 * is first checked with CreateCode.AuthentInfo, then unwrapped with StringUtils.parseContent
 * before its "result" is read.
 */
package com.ixsara.base;

import android.support.v4.app.Fragment;

import com.example.encryptionpackages.CreateCode;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.ProgressDialogBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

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
            // Needs the fragment to be attached, because getActivity() is the dialog's context.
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

    /**
     * 已实名认证才执行 next，否则提示服务器的说明
     */
    public void getApprove1(Runnable next) {
        checkMember(UrlConstants.MEMBER_APPROVE, next);
    }

    /**
     * 已开通第三方支付账户才执行 next，否则提示服务器的说明
     */
    public void requestYibaoRegistered(Runnable next) {
        checkMember(UrlConstants.MEMBER_YIBAO_REGISTERED, next);
    }

    /**
     * next runs at most once, and only on a success response whose result is "success".
     */
    private void checkMember(String url, final Runnable next) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The login token is the only request parameter.
        map.put("login_token", UserConfig.getInstance().getLoginToken(getActivity()));
        HttpUtil.post(url, map, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog appears before the request goes out. onFinish hides it after either
                // success or failure.
                showProgressDialog();
                super.onStart();
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only a toast is shown here and next is not run. onFinish still hides the dialog.
                ToastUtil.show(R.string.generic_error);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // If AuthentInfo returns false, nothing happens: no toast and no callback.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject json = StringUtils.parseContent(response);
                        // For example, result "success" runs next. Any other result shows the
                        // server's "description" as a toast.
                        if ("success".equals(json.getString("result"))) {
                            next.run();
                        } else {
                            ToastUtil.show(json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    // A missing "result" or "description" field is only logged, so the user sees
                    // no message and next is not run.
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
}
