/*
 * Collects a borrower's name, phone number, SMS code and email, requests an SMS verification code,
 * and passes the entered data on to BorrowActivity. The send button calls sendCode. It checks the
 * phone format, then posts login_token, phone and type "approve" to REG_SMS, and a success reply
 * starts a countdown on the button. The next button runs checkData; only if every field passes
 * does saveData build a BorrowInfo that goes into the intent. A "clear" EventObject from EventBus
 * empties all four fields, with registration lasting from onCreateView to onDestroyView.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixsara.activity.BorrowActivity;
import com.ixsara.base.BaseFragment;
import com.ixsara.bean.BorrowInfo;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.CountDownButton;
import com.example.encryptionpackages.CreateCode;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借款
 */
public class BorrowFragment1 extends BaseFragment implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtEmail;
    /**
     * Also handed to CountDownButton after each successful send.
     */
    private Button mBtnCode;
    /**
     * Rebuilt by saveData on each valid tap of the next button and read right after by onClick to
     * fill the intent.
     */
    private BorrowInfo mBorrowInfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_borrow_fragment1, container, false);
        mEtName = (EditText) layout.findViewById(R.id.et_borrow_name);
        mEtPhone = (EditText) layout.findViewById(R.id.et_borrow_phone);
        mEtCode = (EditText) layout.findViewById(R.id.et_borrow_code);
        mEtEmail = (EditText) layout.findViewById(R.id.et_borrow_email);
        mBtnCode = (Button) layout.findViewById(R.id.btn_send_phone_code);
        mBtnCode.setOnClickListener(this);
        layout.findViewById(R.id.btn_borrow_next).setOnClickListener(this);
        EventBus.getDefault().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    /**
     * Only the "clear" action is handled; a null object or any other action is ignored.
     */
    public void onEventMainThread(EventObject object) {
        LogUtils.e("刷新账户详情");
        if (object != null) {
            if ("clear".equals(object.getAction())) {
                clearView();
            }
        }
    }
    private String randomNummber;
    /**
     * Checks run in order and stop at the first failure, showing one toast. For example, an empty
     * name toasts "请输入姓名" and returns false without looking at the phone. The method returns true
     * only when all five checks pass.
     */
    private boolean checkData() {
        boolean flag = false;
        if (StringUtils.isEmpty(StringUtils.getString(mEtName))) {
            ToastUtil.show("请输入姓名");
        } else if (!StringUtils.checkChinese(StringUtils.getString(mEtName))) {
            ToastUtil.show("姓名输入格式错误");
        } else if (StringUtils.isEmpty(StringUtils.getString(mEtPhone))) {
            ToastUtil.show("请输入手机号码");
        } else if (StringUtils.isEmpty(StringUtils.getString(mEtCode))) {
            ToastUtil.show("请输入手机验证码");
        } else if (!StringUtils.checkEmail(StringUtils.getString(mEtEmail))) {
            ToastUtil.show("请输入正确的邮箱");
        } else {
            flag = true;
        }
        return flag;
    }

    private void sendCode() {
        // An invalid number shows a toast and no request is sent.
        if (!StringUtils.checkPhoneNum(StringUtils.getString(mEtPhone))) {
            ToastUtil.show("请输入正确的手机号");
        } else {
            // TreeMap keeps the parameters sorted by key: login_token, phone, type.
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put("login_token", UserConfig.getInstance().getLoginToken(getActivity()));
            map.put("phone", StringUtils.getString(mEtPhone));
            map.put("type", "approve");
            HttpUtil.post(UrlConstants.REG_SMS, map, new JsonHttpResponseHandler() {
                @Override
                public void onFinish() {
                    // onStart and onFinish bracket the request with the progress dialog.
                    hideProgressDialog();
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    showProgressDialog();
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    ToastUtil.show(R.string.generic_error);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                      JSONObject response) {
                    try {
                        // The reply is used only when CreateCode.AuthentInfo accepts it; otherwise
                        // nothing is shown.
                        if (CreateCode.AuthentInfo(response)) {
                            JSONObject json = StringUtils.parseContent(response);
                            // When "result" is "success", the countdown starts and a success toast
                            // appears; any other result shows the server's "description" text.
                            if ("success".equals(json.getString("result"))){
                                // A new CountDownButton is bound to mBtnCode for each successful
                                // send.
                                CountDownButton downButton = new CountDownButton();
                                downButton.init(getActivity(), mBtnCode);
                                downButton.start();
                                ToastUtil.show("发送成功");
                            } else {
                                ToastUtil.show(json.getString("description"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(R.string.generic_error);
                    }
                    super.onSuccess(statusCode, headers, response);
                }

            });
        }
    }

    private void saveData() {
        // A new BorrowInfo is built on each tap. The SMS code goes with it to BorrowActivity, which
        // sends it with the application for the server to check against the phone.
        mBorrowInfo = new BorrowInfo();
        mBorrowInfo.setMember_name(StringUtils.getString(mEtName));
        mBorrowInfo.setPhone(StringUtils.getString(mEtPhone));
        mBorrowInfo.setEmail(StringUtils.getString(mEtEmail));
        mBorrowInfo.setCode(StringUtils.getString(mEtCode));
    }
    /**
     * Only the text fields are reset; mBorrowInfo keeps its last value until the next valid tap
     * replaces it.
     */
    private void clearView() {
        mEtName.setText("");
        mEtPhone.setText("");
        mEtCode.setText("");
        mEtEmail.setText("");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_phone_code:
                sendCode();
                break;
            case R.id.btn_borrow_next:
                // saveData runs only after checkData returns true, so the intent always carries
                // fields that passed validation.
                if (checkData()) {
                    saveData();
                    Intent intent = new Intent(getActivity(), BorrowActivity.class);
                    // This putExtra overload needs BorrowInfo to be Serializable or Parcelable;
                    // BorrowActivity reads it under the key "borrowInfo".
                    intent.putExtra("borrowInfo", mBorrowInfo);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
