/*
 * Collects a loan application (type, borrower name, phone, amount, term, purpose and, for
 * enterprise loans, a company name) and posts it to the borrow-apply endpoint. A submit press goes
 * to checkData and then submitData. When a login token exists, those two calls run inside nested
 * Runnable callbacks handed to getApprove1 and requestYibaoRegistered. A reply whose result
 * contains "success" leads to clearView and then the success dialog. Two popup lists fill the type
 * and purpose labels, and choosing a type also switches the company row and the name label.
 */
package com.ixsara.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.activity.BorrowActivity;
import com.ixsara.activity.MyLoanApplicationListActivity;
import com.ixsara.adapter.MyPopupWindowAdapter;
import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseFragment;
import com.ixsara.bean.BorrowInfo;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.example.encryptionpackages.CreateCode;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要借款页面 新版
 */
public class BorrowFragment2New extends BaseFragment implements View.OnClickListener{
    /**
     * Kept for callers through the accessors below; nothing else in this class reads it.
     */
    private BorrowInfo mBorrowInfo;

    public BorrowInfo getmBorrowInfo() {
        return mBorrowInfo;
    }

    public void setmBorrowInfo(BorrowInfo mBorrowInfo) {
        this.mBorrowInfo = mBorrowInfo;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on every view creation, so the application singleton holds whichever instance last
        // built its view.
        MyApplication.getInstance().setBorrowFragment2New(this);
        View layout = inflater.inflate(R.layout.fragment_borrow_fragment2_new, container,false);
        initView(layout);
        // Registered on each onCreateView and taken off in onDestroyView, so a view created again
        // registers this subscriber once.
        EventBus.getDefault().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Binds every view field; onClick, checkData and submitData dereference them, so they are null
     * until onCreateView has run.
     */
    private void initView(View layout) {
        imgType = (ImageView)layout.findViewById(R.id.imgTypeR);
        imgType.setOnClickListener(this);
        tvType = (TextView)layout.findViewById(R.id.tvType);
        tvType.setOnClickListener(this);
        editName = (EditText)layout.findViewById(R.id.editName);
        editPhone = (EditText)layout.findViewById(R.id.editPhone);
        editMoney = (EditText)layout.findViewById(R.id.editMoney);
        editTime = (EditText)layout.findViewById(R.id.editTime);
        imgUse = (ImageView)layout.findViewById(R.id.imgUseR);
        imgUse.setOnClickListener(this);
        tvUse = (TextView)layout.findViewById(R.id.tvUse);
        tvUse.setOnClickListener(this);
        layoutQY = (RelativeLayout)layout.findViewById(R.id.layoutQY);
        editQY = (EditText)layout.findViewById(R.id.editQY);
        // The company row starts hidden and is shown only after "企业借款" is picked, which also
        // decides whether checkData demands a company name.
        layoutQY.setVisibility(View.GONE);
        btn_borrow_submit = (Button) layout.findViewById(R.id.btn_borrow_submit);
        btn_borrow_submit.setOnClickListener(this);

        tvName = (TextView)layout.findViewById(R.id.tvName);
        tvName.setText("借款人姓名");
    }

    /**
     * Receives every EventObject posted on the default bus, including the "clear" event clearView
     * posts, but only logs it.
     */
    public void onEventMainThread(EventObject object) {
        LogUtils.e("刷新账户详情");
    }

    /**
     * The checks run in order and stop at the first failure, so one press shows at most one toast
     * and returns false; true only when every check passes.
     */
    private boolean checkData(){
        boolean isOk = false;

        if(StringUtils.isEmpty(tvType.getText().toString())){
            ToastUtil.show("请选择借款类型");
        }else if (StringUtils.isEmpty(StringUtils.getString(editName))) {
            ToastUtil.show("请输入借款人姓名");
        }else if (StringUtils.isEmpty(editPhone.getText().toString())) {
            ToastUtil.show("请输入手机号码");
        }else if (!StringUtils.checkPhoneNum(editPhone.getText().toString())){
            ToastUtil.show(R.string.remind_input_correct_phone);
        }else if (StringUtils.isEmpty(StringUtils.getString(editMoney))) {
            ToastUtil.show("请输入借款金额");
        }else if(Double.valueOf(StringUtils.getString(editMoney))%50!=0){
            ToastUtil.show("借款金额不是50的倍数");
        }else if (StringUtils.isEmpty(StringUtils.getString(editTime))) {
            ToastUtil.show("请输入借款期限");
        }else if (Double.valueOf(editTime.getText().toString().trim()) > 36) {
            ToastUtil.show("借款期限不能大于36个月");
        }else if(StringUtils.isEmpty(tvUse.getText().toString())){
            ToastUtil.show("请选择借款用途");
        }else if(layoutQY.getVisibility()==View.VISIBLE && StringUtils.isEmpty(editQY.getText().toString())){
            ToastUtil.show("请输入企业名称");
        }else{
            isOk = true;
        }

        return isOk;
    }
    private void submitData() {
        // A TreeMap, so the parameters are iterated in sorted key order when handed to HttpUtil.
        TreeMap<String, String> map = new TreeMap<String, String>();
        String token = UserConfig.getInstance().getLoginToken(getActivity());
        // login_token is added only when a token is stored, so a logged-out submit sends the form
        // fields alone.
        if (!StringUtils.isEmpty(token))
            map.put("login_token",token);
        map.put("member_name",editName.getText().toString());
        map.put("type",tvType.getText().toString());
        // company is sent whatever the type; for a personal loan it carries whatever the hidden
        // field holds.
        map.put("company",editQY.getText().toString());
        // The selected purpose travels under the key "name".
        map.put("name",tvUse.getText().toString());
        map.put("phone",editPhone.getText().toString());
        map.put("amount",editMoney.getText().toString());
        map.put("period",editTime.getText().toString());


        // onStart shows the progress dialog and onFinish hides it, so the spinner covers the
        // request whether it succeeds or fails.
        HttpUtil.post(UrlConstants.BORROW_APPLY, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body is parsed only when AuthentInfo accepts the response; otherwise the
                    // reply is dropped with no message.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject json = StringUtils.parseContent(response);
                        // The match uses contains, so any result text holding "success" counts.
                        // The form is cleared before the dialog opens; a BorrowActivity host
                        // closes when the dialog does.
                        if(json.optString("result").contains("success")) {
                            clearView();
                            showDialogBorrowSucess();
                        }else{
                            // Any other result shows the server's description text as a toast.
                            ToastUtil.show(json.optString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(R.string.generic_error);
                }

                super.onSuccess(statusCode, headers, response);
            }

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

        });
    }
    private void clearView(){
        // Inside BorrowActivity the parent is told to clear itself, and the activity closes with the
        // success dialog. When embedded elsewhere, the fields are reset in place so the fragment
        // can be reused.
        if (getActivity() instanceof BorrowActivity) {
            EventBus.getDefault().post(new EventObject("clear"));//通知父界面清空
        }else{
            tvType.setText("");
            tvUse.setText("");
            editQY.setText("");
            editMoney.setText("");
            editTime.setText("");
            editPhone.setText("");
            editName.setText("");
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_borrow_submit://提交借款申请
                // With no login token the form is checked and sent at once. With a token,
                // checkData and submitData run only when requestYibaoRegistered runs its Runnable,
                // and that call happens only when getApprove1 runs the outer one.
                if(StringUtils.isEmpty2(UserConfig.getInstance().getLoginToken(getActivity()))){
                    if(checkData()){
                        submitData();
                    }
                }else{
                    //验证了资料后才签名提交
                    getApprove1(new Runnable() {
                        @Override
                        public void run() {
                        requestYibaoRegistered(new Runnable() {
                            @Override
                            public void run() {
                                //开始提交申请
                                if(checkData()){
                                    submitData();
                                }
                            }
                        });
                        }
                    });
                }

                break;
            case R.id.imgTypeR:
                //借款类型
                showTypePopup();
                break;
            case R.id.tvType:
                showTypePopup();
                break;
            case R.id.imgUseR:
                //借款用途
                showUsePopup();
                break;
            case R.id.tvUse:
                showUsePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Popup rows follow this array's order, so the clicked index i selects the matching label.
     */
    private String[] dataTypes = {"个人借款","企业借款"};
    void showTypePopup(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.my_popupwindow, null);
        final ListView listPopup = (ListView) view.findViewById(R.id.listPopup);
        MyPopupWindowAdapter myPopupWindowAdapter = new MyPopupWindowAdapter(getContext(),dataTypes);
        listPopup.setAdapter(myPopupWindowAdapter);

        // A fixed 600 by 400 pixel popup. It is focusable and touchable outside, with a background
        // drawable set, so a touch outside closes it.
        final PopupWindow window = new PopupWindow(view, 600, 400);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        // Anchored under the type arrow icon and pushed 50 pixels further down.
        window.showAsDropDown(imgType,0,50);
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                window.dismiss();
                tvType.setText(dataTypes[i]);
                // The label was just set, so this compares the chosen entry. A personal loan hides
                // the company row and restores "借款人姓名"; an enterprise loan shows the row and
                // relabels the name field as "法人姓名".
                if ("个人借款".equals(tvType.getText())) {
                    layoutQY.setVisibility(View.GONE);
                    tvName.setText("借款人姓名");
                }else if ("企业借款".equals(tvType.getText())) {
                    layoutQY.setVisibility(View.VISIBLE);
                    tvName.setText("法人姓名");
                }
            }
        });
    }
    /**
     * Purpose options, shown in this order; the chosen string is what submitData sends.
     */
    private String[] dataUses = {"汽车购买","材料购买","流动资金","其它"};
    void showUsePopup(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.my_popupwindow, null);
        final ListView listPopup = (ListView) view.findViewById(R.id.listPopup);
        MyPopupWindowAdapter myPopupWindowAdapter = new MyPopupWindowAdapter(getContext(),dataUses);
        listPopup.setAdapter(myPopupWindowAdapter);

        final PopupWindow window = new PopupWindow(view, 600, 400);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAsDropDown(imgUse,0,50);
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                window.dismiss();
                // Only the purpose label changes; no other field depends on the purpose.
                tvUse.setText(dataUses[i]);
            }
        });
    }
    /**
     * Every way of closing the dialog goes through the dismiss listener, so inside BorrowActivity
     * any close also finishes the hosting activity.
     */
    void showDialogBorrowSucess(){
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_borrow_success, null);
        final Dialog dialogFxcp = new Dialog(getActivity(), R.style.dialog); // 创建自定义样式dialog
        dialogFxcp.setContentView(dialogView);
        dialogFxcp.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() instanceof BorrowActivity) {
                    getActivity().finish();
                }
            }
        });
        dialogFxcp.show();
        ImageView closeImg = (ImageView) dialogView.findViewById(R.id.closeImg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFxcp.dismiss();
            }
        });
        final TextView dialogPhone = (TextView) dialogView.findViewById(R.id.dialogPhone);
        dialogPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL starts the call to the number shown in the dialog without a dialer
                // step; Android requires the CALL_PHONE permission for it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialogPhone.getText()));
                startActivity(intent);
            }
        });
        TextView tv_01 = (TextView) dialogView.findViewById(R.id.tv_01);
        tv_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first triggers the listener, which may finish a BorrowActivity host.
                // The application list opens only when a login token is stored.
                dialogFxcp.dismiss();
                if(!StringUtils.isEmpty2(UserConfig.getInstance().getLoginToken(getActivity()))){
                    startActivity(new Intent(getActivity(),MyLoanApplicationListActivity.class));
                }
            }
        });
    }

    /**
     * All three callbacks are empty, so an instance of this watcher reacts to no edit.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Set in initView; tvType and tvUse hold the popup choices that checkData validates and
     * submitData sends.
     */
    private TextView tvType;
    private ImageView imgType;
    private EditText editName;
    private EditText editPhone;
    private EditText editMoney;
    private TextView tvName;
    private EditText editTime;
    private ImageView imgUse;
    private TextView tvUse;
    private RelativeLayout layoutQY;
    private EditText editQY;
    private Button btn_borrow_submit;
}
