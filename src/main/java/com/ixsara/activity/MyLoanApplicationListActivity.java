/*
 * Shows the signed-in user's loan applications as a paged pull-to-refresh list. requestPageData
 * posts the login token, the current page and the page size to the list URL. On success, it parses
 * the items into MyLoanApplicationInfo objects and appends them to listBean, which the adapter
 * displays; page 1 clears the list first. Pull-down resets to page 1, and pull-up asks for the
 * next page only while it does not exceed the last reported total_pages. While isFirst is true,
 * the LoadingLayout covers the list with a progress view, or with an error view that has a reload
 * button.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.adapter.MyLoanApplicationAdapter;
import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.MyLoanApplicationInfo;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.LoadingLayout;
import com.example.encryptionpackages.CreateCode;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyLoanApplicationListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    /**
     * The adapter holds this same list object, so rows are changed in place and then
     * notifyDataSetChanged is called. Replacing the list object would leave the adapter showing
     * the old one.
     */
    private List<MyLoanApplicationInfo> listBean = new ArrayList<MyLoanApplicationInfo>();
    private PullToRefreshListView mRefreshListView;
    private MyLoanApplicationAdapter adapter;
    private LoadingLayout mLoadingLayout;
    private View view;

    /**
     * Cleared only at the end of a successful first response. An empty first result returns before
     * that point, so the flag stays true.
     */
    private boolean isFirst = true;
    /**
     * A 1-based page number, sent as "page". Pull-up raises it before requesting, and a failed
     * request lowers it again.
     */
    private int page = 1;
    /**
     * Page size, sent to the server as "epage".
     */
    private int epage = 10;

    /**
     * Holds 0 until a response arrives, so a pull-up before then takes the no-more-data branch:
     * page 2 > 0.
     */
    private int total_pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myloan_application);
        MyApplication.getInstance().setMyLoanApplicationListActivity(this);
        intiView();
        // Must follow intiView, because the response callbacks use mLoadingLayout,
        // mRefreshListView and adapter, which intiView creates.
        requestPageData();
    }

    private void requestPageData() {
        // A TreeMap sends the parameters in key order: epage, login_token, page.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("login_token", UserConfig.getInstance()
                .getLoginToken(MyLoanApplicationListActivity.this));
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        HttpUtil.post(UrlConstants.MYLOAN_APPLICATION_LIST, map, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            // A failure during the first load switches to the error view. After that, the refresh
            // spinner is stopped, and a failed next page is asked for again by the next pull-up.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (isFirst) {
                    mLoadingLayout.setOnLoadingError(MyLoanApplicationListActivity.this, mRefreshListView);
                }
                if (page > 1) {
                    page--;
                }
                mRefreshListView.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the refresh spinner stops in either
                // case.
                mRefreshListView.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // When AuthentInfo returns false, nothing is parsed and the list stays as it
                    // was.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject obj = StringUtils.parseContent(response);

                        // An empty successful result is detected by total_pages == 0. It clears
                        // old rows only when reloading page 1.
                        total_pages = obj.getJSONObject("data").optInt("total_pages");
                        // getJSONObject throws when "data" is missing, which lands in the catch
                        // block. A missing total_pages reads as 0 and takes this branch.
                        if (total_pages == 0 && obj.get("result").equals("success")) {
                            ToastUtil.show(R.string.remind_no_data);
                            if (page == 1) {
                                listBean.clear();
                            }
                            adapter.notifyDataSetChanged();
                            // Returns before the isFirst block below, so isFirst is not cleared
                            // here.
                            mLoadingLayout.setOnStopLoading(MyLoanApplicationListActivity.this, mRefreshListView);
                            return;
                        }

                        if (obj.get("result").equals("success")) {
                            if (page == 1) {
                                // 清空数据
                                listBean.clear();
                            }
                            // A missing "items" leaves array null, and the exception thrown by
                            // array.length() is handled by the catch block.
                            JSONArray array = obj.optJSONObject("data").optJSONArray("items");

                            for (int i = 0; i < array.length(); i++) {
                                // optString turns any missing field into an empty string instead
                                // of throwing.
                                MyLoanApplicationInfo bean = new MyLoanApplicationInfo();
                                JSONObject itme = (JSONObject) array.get(i);
                                bean.setId(itme.optString("id"));
                                bean.setName(itme.optString("name"));
                                bean.setStatus(itme.optString("status"));
                                bean.setStatus_name(itme.optString("status_name"));
                                bean.setAmount(itme.optString("amount"));
                                bean.setPeriod(itme.optString("period"));
                                bean.setPeriod_name(itme.optString("period_name"));
                                bean.setApr(itme.optString("apr"));
                                bean.setAreas(itme.optString("areas"));
                                bean.setAdd_time(itme.optString("add_time"));
                                bean.setType(itme.optString("type"));
                                bean.setMember_name(itme.optString("member_name"));
                                // Later pages are appended after the rows already shown. Only a
                                // page-1 load clears them first.
                                listBean.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-success result shows the server's description and keeps the
                            // current rows.
                            ToastUtil.show(obj.optString("description"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // During the first load, a parse error shows the error view and returns early.
                    // Later loads fall through and keep the rows they already have.
                    if (isFirst) {
                        mLoadingLayout.setOnLoadingError(MyLoanApplicationListActivity.this, mRefreshListView);
                        return;
                    }
                }

                // This runs even if AuthentInfo rejected the response, so the loading view is
                // dismissed either way.
                if (isFirst) {
                    mLoadingLayout.setOnStopLoading(MyLoanApplicationListActivity.this, mRefreshListView);
                    isFirst = false;
                }
                super.onSuccess(statusCode, headers, response);
            }

        });
    }

    private void intiView() {
        View titleBar = findViewById(R.id.myLoan_title_bar);
        titleBar.findViewById(R.id.title_bar_back).setOnClickListener(this);
        // 标题
        ((TextView) titleBar.findViewById(R.id.title_name))
                .setText(R.string.myloan_application);

        mLoadingLayout = (LoadingLayout) this
                .findViewById(R.id.myloan_application_loadlayout);
        // Reloading only works while the first load is unfinished. Once it succeeds, tapping does
        // nothing.
        mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFirst) {
                    requestPageData();
                }
            }
        });

        mRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.myloan_application_listview);
        // The loading view stays up until the first response either stops it or shows the error.
        mLoadingLayout.setOnStartLoading(mRefreshListView);

        adapter = new MyLoanApplicationAdapter(this, listBean);

        mRefreshListView.setAdapter(adapter);
        mRefreshListView.setOnRefreshListener(this);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnItemClickListener(this);

    }

    /**
     * Tapping a row does nothing here; ckeckDetails is the separate way to open a record.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listview) {
        updateData();
    }

    private void updateData() {
        // Resetting to 1 makes the next successful response replace the list instead of appending
        // to it.
        page = 1;
        requestPageData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After a 300 ms delay, page is incremented. For example, with total_pages 3 and page 3,
        // page becomes 4, which is more than 3, so the no-more-data toast is shown. Page then
        // stays above the total until a pull-down resets it.
        mRefreshListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                page++;
                if (page <= total_pages) {
                    requestPageData();
                } else {
                    ToastUtil.show(R.string.remind_no_more_data);
                    // No request runs on this path, so the spinner has to be stopped here.
                    mRefreshListView.onRefreshComplete();
                }
            }
        }, 300);

    }

    /**
     * Public so that a change made to listBean from outside this class can be shown.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;

        }
    }

    /**
     * Opens the detail screen and passes the application id as the "id" extra.
     */
    public void ckeckDetails(String id) {
        Intent intent = new Intent(
                MyLoanApplicationListActivity.this,
                MyLoanApplicationListDeatilsActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
