/*
 * Collects a loan application (type, project name, province and city, amount, term, rate,
 * description and photos), checks it, uploads the photos one by one and then posts the form
 * together with the returned photo URLs. Type and city choices arrive through EventBus events or
 * onActivityResult and are kept as view text plus view tags, and the tags carry the ids that are
 * sent. On submit, control runs from onClick through checkData to uploadFileLoop, which calls
 * uploadFile once per photo and finally submitData; a logged-in user first passes through the
 * callbacks given to getApprove1 and requestYibaoRegistered. mSelectPath, uploadFileUrlLists and
 * uploadFileIndex move together: each photo change and each successful reset clears them as a set.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsara.activity.AreaListActivity;
import com.ixsara.activity.BorrowActivity;
import com.ixsara.activity.BorrowTypeSelectActivity;
import com.ixsara.activity.MyLoanApplicationListActivity;
import com.ixsara.adapter.PhotoAdapter;
import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseFragment;
import com.ixsara.bean.BorrowInfo;
import com.ixsara.bean.CityInfo;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.ImageUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.TextWatcherUtil;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.ConfirmCancelDialog;
import com.example.encryptionpackages.CreateCode;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请借款页面
 */
public class BorrowFragment2 extends BaseFragment implements View.OnClickListener,
        PhotoAdapter.OnItemClickLitener {

    /**
     * Guest details used by submitData only when there is no login token; it stays null unless
     * setmBorrowInfo is called from outside.
     */
    private BorrowInfo mBorrowInfo;
    private EditText mEtDeadline;
    private TextView mEtDeadline_textView;
    private EditText mEtMoney;
    private EditText mEtProject;
    private String mCity;
    private File mAvatarFile;
    private RecyclerView mRecyclerView;
    private PhotoAdapter mAdapter;
    /**
     * The same list instance is handed to PhotoAdapter, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private TextView mTvType;
    private EditText mEtDetail;
    private TextView mTvCity;
    private TextView mTvProvince;
    private EditText mEtRate;

    public BorrowInfo getmBorrowInfo() {
        return mBorrowInfo;
    }

    public void setmBorrowInfo(BorrowInfo mBorrowInfo) {
        this.mBorrowInfo = mBorrowInfo;
    }

    /**
     * Receives the URL the server returned for one uploaded photo; uploadFileLoop treats an empty
     * URL as a failed upload and stops.
     */
    private interface OnFileUploadListener {
        void OnFileUpdate(String fileUrl);
    }

    /**
     * Created on the first upload and reused for every later one.
     */
    private HttpUtils mHhttpUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this instance with the application object each time the view is built.
        MyApplication.getInstance().setBorrowFragment2(this);
        View layout = inflater.inflate(
                R.layout.fragment_borrow_fragment2, container, false);

        initView(layout);

        // Paired with the unregister in onDestroyView, so each view lifetime has exactly one
        // registration and events stop reaching a destroyed view.
        EventBus.getDefault().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Finds the form views, attaches the rate formatter and click handlers, and binds the photo
     * list to mSelectPath.
     */
    private void initView(View layout) {
        mEtProject = (EditText) layout.findViewById(R.id.et_withdraw_project);
        mEtMoney = (EditText) layout.findViewById(R.id.et_borrow_money);
        mEtDeadline = (EditText) layout.findViewById(R.id.et_borrow_deadline);
        mEtDeadline_textView= (TextView) layout.findViewById(R.id.et_borrow_deadline_textView);
        mEtRate = (EditText) layout.findViewById(R.id.et_borrow_rate);
        // Every edit of the rate field is reformatted through MyTextWatcher.
        mEtRate.addTextChangedListener(new MyTextWatcher());
        mEtDetail = (EditText) layout.findViewById(R.id.et_borrow_detail);
        layout.findViewById(R.id.rl_add_bank_select_city).setOnClickListener(BorrowFragment2.this);
        layout.findViewById(R.id.rl_add_bank_select_type).setOnClickListener(this);
        mTvProvince = (TextView) layout.findViewById(R.id.tv_add_bank_province);
        mTvCity = (TextView) layout.findViewById(R.id.tv_add_bank_city);
        mTvType = (TextView) layout.findViewById(R.id.tv_borrow_select_type);

        layout.findViewById(R.id.btn_borrow_submit).setOnClickListener(this);

        // 借款照片列表
        this.mRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_borrow_photo);
        // The photo strip scrolls sideways.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(llm);
        mAdapter = new PhotoAdapter(getActivity(), mSelectPath);
        mAdapter.setOnItemClickLitener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Following EventBus naming, this is delivered on the main thread, so it may touch views
     * directly. The action string picks the branch, and any other action is ignored.
     */
    public void onEventMainThread(EventObject object) {
        LogUtils.e("刷新账户详情");
        if (object != null) {
            Bundle data = object.getData();
            if ("selectCity".equals(object.getAction())) {
                Intent i = data.getParcelable("provinceCityInfo");
                getResultData(i);
            } else if ("selectPhoto".equals(object.getAction())) {
                Intent i = data.getParcelable("intent");
                // The picker result replaces the whole selection. Stored URLs and the resume index
                // belong to the old paths, so they are reset and the next submit uploads every
                // photo from the first.
                mSelectPath.clear();
                mSelectPath.addAll(i.getStringArrayListExtra("select_result"));
                uploadFileUrlLists.clear();
                uploadFileIndex = -1;
                mAdapter.notifyDataSetChanged();
            } else if ("selectType".equals(object.getAction())) {
                mTvType.setText(data.getString("type"));
                mTvType.setTag(data.getString("id"));
                // The term unit follows the type name: a name containing 天 labels the term in
                // days, any other name in months.
                if (mTvType.getText().toString().contains("天"))
                    mEtDeadline_textView.setText("天");
                else
                    mEtDeadline_textView.setText("月");
            } else if ("login".equals(object.getAction())) {
                // The photo list is shown after login and hidden after logout.
                mRecyclerView.setVisibility(View.VISIBLE);
            } else if ("logout".equals(object.getAction())) {
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills province and city from a picker Intent delivered by the "selectCity" event; a null
     * Intent leaves the fields unchanged.
     */
    public void getResultData(Intent data) {
        if (data != null) {
            mTvProvince.setText(data.getStringExtra("provinceName"));
            CityInfo cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
            // The province tag comes from the city's getPid, while onActivityResult uses
            // getProvince.
            mTvProvince.setTag(cityInfo.getPid());
            mTvCity.setText(cityInfo.getName());
            mTvCity.setTag(cityInfo.getId());
        }
    }

    /**
     * Checks the fields in form order and toasts only the first problem found, returning true only
     * if every check passes.
     */
    private boolean checkData() {
        boolean result = false;
        if (StringUtils.isEmpty(mTvType.getText().toString())
                || StringUtils.isEmpty(String.valueOf(mTvType.getTag()))) {
            ToastUtil.show("请选择借款类型");
        } else if (StringUtils.isEmpty(StringUtils.getString(mEtProject))) {
            ToastUtil.show("请输入项目名称");
        } else if (StringUtils.isEmpty(mTvProvince.getText().toString())
                || StringUtils.isEmpty(mTvCity.getText().toString())
                || StringUtils.isEmpty(String.valueOf(mTvProvince.getTag()))
                || StringUtils.isEmpty(String.valueOf(mTvCity.getTag()))) {
            ToastUtil.show("请输入所在城市");
        } else if (StringUtils.isEmpty(StringUtils.getString(mEtMoney))) {
            ToastUtil.show("请输入借款金额");
        } else if (Double.valueOf(StringUtils.getString(mEtMoney)) % 50
                != 0) {
            ToastUtil.show("借款金额不是50的倍数");
        } else if (StringUtils.isEmpty(StringUtils.getString(mEtDeadline))) {
            ToastUtil.show("请输入借款期限");
        } else if (StringUtils.isEmpty(StringUtils.getString(mEtRate))) {
            ToastUtil.show("请输入预期年化利率");
        } else if (StringUtils.isEmpty(StringUtils.getString(mEtDetail))) {
            ToastUtil.show("请输入详细描述");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds the form map, with ids taken from the view tags rather than the shown text, and posts
     * it. It runs only after uploadFileLoop has stored every photo URL.
     */
    private void submitData() {
        TreeMap<String, String> map = new TreeMap<>();

        // A logged-in user is identified only by the token. A guest's name, phone, email and SMS
        // code come from mBorrowInfo. With no token and no mBorrowInfo, neither is sent.
        String token = UserConfig.getInstance().getLoginToken(getActivity());
        if (!StringUtils.isEmpty(token)) {
            map.put("login_token", token);
        } else if (mBorrowInfo != null) {
            map.put("member_name", mBorrowInfo.getMember_name());
            map.put("phone", mBorrowInfo.getPhone());
            map.put("email", mBorrowInfo.getEmail());
            map.put("code", mBorrowInfo.getCode());
        }
        map.put("name", StringUtils.getString(mEtProject));
        // The tags hold ids set by getResultData or onActivityResult, and String.valueOf turns a
        // null tag into "null".
        map.put("province", String.valueOf(mTvProvince.getTag()));
        map.put("city", String.valueOf(mTvCity.getTag()));
        map.put("amount", StringUtils.getString(mEtMoney));
        map.put("period", StringUtils.getString(mEtDeadline));
        map.put("apr", StringUtils.getString(mEtRate));
        map.put("contents", StringUtils.getString(mEtDetail));
        map.put("category_id", String.valueOf(mTvType.getTag()));

        if (uploadFileUrlLists.size() > 0) {
            StringBuilder strBuf = new StringBuilder();
            boolean first = true;
            // The first flag keeps a leading ";" out, so for URLs a, b and c the value becomes
            // "a;b;c".
            for (String fileUrl : uploadFileUrlLists) {
                if (first) {
                    first = false;

                    strBuf.append(fileUrl);
                } else {
                    strBuf.append(";").append(fileUrl);
                }
            }

            map.put("attachment_ids_url", strBuf.toString());
        } else {
            // The key is always sent, empty when no photo was chosen.
            map.put("attachment_ids_url", "");
        }

        HttpUtil.post(UrlConstants.BORROW_APPLY,
                map, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // When CreateCode.AuthentInfo rejects the response, nothing is shown
                            // and the form is kept.
                            if (CreateCode.AuthentInfo(response)) {
                                JSONObject json = StringUtils.parseContent(response);
                                // A result that contains "success" counts as success; otherwise
                                // the server's description is toasted.
                                if (json.optString("result").contains("success")) {
                                    ToastUtil.show("借款申请成功");

                                    // Clears or closes the form before any navigation, so a second
                                    // tap cannot resubmit the same data.
                                    clearView();
                                    // Only logged-in users are taken to their application list; a
                                    // guest only sees the toast.
                                    if (!StringUtils.isEmpty2(UserConfig.getInstance().getLoginToken(getActivity()))) {
                                        startActivity(new Intent(getActivity(), MyLoanApplicationListActivity.class));
                                    }
                                } else {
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
                        // The progress dialog covers the whole request: it is shown in onStart and
                        // hidden in onFinish.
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

    /**
     * Index of the last photo uploaded, -1 before the first. Only clearView() and a change to the
     * photos reset it, so after a failed upload a second submit resumes with the photo that failed.
     */
    private int uploadFileIndex = -1;

    /**
     * Uploads the photo after uploadFileIndex and calls itself again from the listener until every
     * path has a URL, then submits. For example, with three paths and the index at -1 it uploads
     * 0, 1 and 2, moving the index to 2, and then 3 > 3 is false, so submitData runs. With no
     * photos it submits at once.
     */
    private void uploadFileLoop() {
        // Index + 1 is the next photo still to upload; a path is skipped only when it already has
        // a stored URL.
        if (mSelectPath.size() > uploadFileIndex + 1) {
            uploadFile(new File(mSelectPath.get(uploadFileIndex + 1)), new OnFileUploadListener() {
                @Override
                public void OnFileUpdate(String fileUrl) {
                    // An empty URL stops the chain with a toast and leaves the index as it was, so
                    // that photo is tried first on the next submit.
                    if (StringUtils.isEmpty(fileUrl)) {
                        ToastUtil.show(getString(R.string.iamgeuploadfailed));
                    } else {
                        uploadFileUrlLists.add(fileUrl);
                        uploadFileIndex++;
                        uploadFileLoop();
                    }
                }
            });
        } else {
            submitData();
        }
    }

    /**
     * Sends a shrunken copy of the image, written to the cache folder, so the file the user picked
     * is left as it is; a file that does not decode as an image is sent as it is. The listener is
     * called only when the response reports success. On failure it is never called, so the upload
     * chain stops without a callback.
     */
    private void uploadFile(File file, final OnFileUploadListener onFileUploadListener) {
        // Created lazily, so the first upload builds the client.
        if (mHhttpUtils == null) {
            mHhttpUtils = new HttpUtils(60000);
        }

        // A null bitmap means the file could not be read as an image, and the original file is
        // then sent as it is.
        Bitmap bitmap = ImageUtil.getLocalImage(file, 300, 300);
        if (bitmap != null) {
            // The cache copy keeps the source name, so a later upload of a photo with the same
            // name overwrites it.
            file = new File(getActivity().getCacheDir(), file.getName());
            ImageUtil.compressImage(bitmap, file, 30);
        }

        RequestParams params = new RequestParams();

        TreeMap<String, String> map = new TreeMap<>();
        // The token is added even when it is empty, as for a guest.
        map.put("login_token", UserConfig.getInstance().getLoginToken(getActivity()));
        params.addBodyParameter("ixsara", CreateCode.p2sIxsara(CreateCode.GetJson(map)));
        // The second parameter is derived from the same encoded JSON as the first, so both are
        // built from one map.
        params.addBodyParameter("xmdy", CreateCode.p2sXmdy(CreateCode.p2sIxsara(CreateCode.GetJson(map))));

        if (file != null)
            params.addBodyParameter("upload_file", file);

        mHhttpUtils.send(HttpRequest.HttpMethod.POST, UrlConstants.LOAN_UPLOADFILE, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // The upload dialog is hidden in both onFailure and onSuccess, since this
                        // callback has no finish hook.
                        showProgressDialog("图片上传中...");
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        ToastUtil.show(R.string.generic_error);
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtils.e(response.result);
                        try {
                            // A body that is not JSON ends in the catch below with a generic error
                            // toast, and the chain stops.
                            JSONObject result = new JSONObject(response.result);
                            // When authentication fails, no toast is shown and the listener is not
                            // called.
                            if (CreateCode.AuthentInfo(result)) {
                                JSONObject json = StringUtils.parseContent(result);
                                if (json.optString("result").contains("success")) {
                                    if (onFileUploadListener != null) {
                                        String fileUrl =json.optString("data");
                                        onFileUploadListener.OnFileUpdate(fileUrl);
                                    }
                                } else {
                                    ToastUtil.show(json.optString("description"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show(R.string.generic_error);
                        }
                        // Runs after the listener, which may already have started the next upload
                        // and shown its dialog.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Server URLs of the uploaded photos, in the same order as mSelectPath. submitData() joins
     * them with ";" into attachment_ids_url. For example, two URLs a and b are sent as "a;b". It keeps
     * the entries of an earlier submit attempt until clearView() or a change to the photos empties it.
     */
    private List<String> uploadFileUrlLists = new ArrayList<>();

    /**
     * After a successful submit, a host BorrowActivity gets a "clear" event and is finished, while
     * any other host keeps this fragment and has every field, tag, photo and upload state reset.
     */
    private void clearView() {
        if (getActivity() instanceof BorrowActivity) {
            EventBus.getDefault().post(new EventObject("clear"));
            getActivity().finish();
        } else {
            // Tags are nulled together with the text because checkData and submitData read the ids
            // from the tags.
            mEtProject.setText("");
            mTvProvince.setText("");
            mTvProvince.setTag(null);
            mTvType.setText("");
            mTvType.setTag(null);
            mTvCity.setText("");
            mTvCity.setTag(null);
            mEtMoney.setText("");
            mEtDeadline.setText("");
            mEtRate.setText("");
            mEtDetail.setText("");
            mSelectPath.clear();
            mAdapter.notifyDataSetChanged();

            uploadFileUrlLists.clear();
            uploadFileIndex = -1;
        }
    }

    /**
     * Type and city pickers are opened here, and their results come back by event and by
     * onActivityResult; submit runs the checks and the upload chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_bank_select_type:
                startActivity(new Intent(getActivity(), BorrowTypeSelectActivity.class));
                break;
            case R.id.rl_add_bank_select_city:
                Intent intent = new Intent(getActivity(), AreaListActivity.class);
                // Request code 4015 is the one onActivityResult matches.
                startActivityForResult(intent, 4015);
                break;
            case R.id.btn_borrow_submit:
                // A logged-in user reaches checkData only from inside the callback passed to
                // requestYibaoRegistered, which is itself passed to getApprove1, so checks and
                // uploads run only if both call their Runnable.
                if (!StringUtils.isEmpty2(UserConfig.getInstance().getLoginToken(getActivity()))) {
                    getApprove1( new Runnable() {
                        @Override
                        public void run() {
                            requestYibaoRegistered(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkData()) {
                                        uploadFileLoop();
                                    }
                                }
                            });

                        }
                    });

                } else {
                    // A guest skips both steps, and submitData then identifies the guest through
                    // mBorrowInfo.
                    if (checkData()) {
                        uploadFileLoop();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the city picker started with 4015, and only a result code of 4016 with non-null data
     * fills the fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4015 && resultCode == 4016 && data != null) {
            mTvProvince.setText(data.getStringExtra("provinceName"));
            CityInfo cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
            // Here the province tag comes from getProvince, unlike getResultData, which uses
            // getPid.
            mTvProvince.setTag(cityInfo.getProvince());
            mTvCity.setText(cityInfo.getName());
            mTvCity.setTag(cityInfo.getId());
        }
    }

    /**
     * Attached only to the rate field in initView, where it reformats the text after each change.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // ******处理小数点位数********
            TextWatcherUtil.getMoneyFormat(s.toString(), mEtRate);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Opens a confirm dialog before removing the tapped photo, and cancel leaves everything
     * unchanged.
     */
    @Override
    public void onItemClick(View view, final int position) {
        LogUtils.e("-----------" + position);
        final ConfirmCancelDialog dialog = new ConfirmCancelDialog(getActivity(), "删除照片", "确定删除该照片?");
        dialog.setOnClickListener(new ConfirmCancelDialog.onClickListener() {
            @Override
            public void confirmClick() {
                // Removes the path from the list the adapter shows, so it is left out of the next
                // upload loop, which starts again from the first photo.
                mSelectPath.remove(position);
                // Dropping the stored URLs keeps uploadFileUrlLists in step with the shortened
                // path list.
                uploadFileUrlLists.clear();
                uploadFileIndex = -1;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void cancelClick() {
            }
        });
        dialog.show();
    }
}
