/*
 * Signs the user in with a phone number and password. onClick checks that both fields are
 * non-empty before login posts them. On a success response, the login_token inside data is saved
 * through UserConfig, a "login" EventObject is posted on the EventBus for registered subscribers,
 * and the activity finishes. Any other result shows the server's description and keeps the form
 * open.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.encryptionpackages.CreateCode;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class BeforeLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_login);
        View titleBar = findViewById(R.id.login_title_bar);
        titleBar.findViewById(R.id.title_bar_back).setOnClickListener(this);
        ((TextView) titleBar.findViewById(R.id.title_name)).setText(R.string.login);
        mEtPhone = (EditText) findViewById(R.id.et_login_phone);
        mEtPassword = (EditText) findViewById(R.id.et_login_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    private void login() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The TreeMap keeps the parameters ordered by key when they are handed to HttpUtil.post.
        map.put("phone", StringUtils.getString(mEtPhone));
        map.put("password", StringUtils.getString(mEtPassword));
        HttpUtil.post(UrlConstants.LOGIN, map, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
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
                ToastUtil.show(R.string.generic_error);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // When CreateCode.AuthentInfo rejects the response, nothing is shown and the
                    // screen stays open.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject json = StringUtils.parseContent(response);
                        if ("success".equals(json.getString("result"))) {
                            // The token is stored before the event is posted, so anything that
                            // reads it through UserConfig while handling "login" sees the new
                            // value.
                            UserConfig.getInstance().setLoginToken(BeforeLoginActivity.this,
                                    json.getJSONObject("data").getString("login_token"));
                            EventBus.getDefault().post(new EventObject("login"));
                            finish();
                        } else {
                            ToastUtil.show(json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The phone is checked first, so when both fields are empty only the phone prompt
                // appears. A request is sent only after both checks pass.
                if (StringUtils.isEmpty(StringUtils.getString(mEtPhone))) {
                    ToastUtil.show("请输入手机号码");
                } else if (StringUtils.isEmpty(StringUtils.getString(mEtPassword))) {
                    ToastUtil.show("请输入密码");
                } else {
                    login();
                }
                break;
            case R.id.title_bar_back:
                // The title-bar back button closes the screen without sending anything or posting
                // an event.
                finish();
                break;
            default:
                break;
        }
    }
}
