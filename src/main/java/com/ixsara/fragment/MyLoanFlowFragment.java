/*
 * Shows one status's loans from the user's loan list in a pull-to-refresh list, fetched page by
 * page from UrlConstants.MYLOAN_LIST with status 5. onCreateView builds the views through intiView
 * and then fires the first request. Pull-down and clickUpdata reset page to 1, while pull-up
 * advances page before requesting. Each response either replaces listBean (page 1) or appends to
 * it, and since the adapter holds that same list, notifyDataSetChanged is what redraws it. isFirst
 * ties the loading layout's spinner and error screen to the initial load only.
 */
package com.ixsara.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsara.activity.MyLoanListActivity;
import com.ixsara.adapter.MyLoanBorrowAdapter;
import com.ixsara.bean.MyLoanListInfo;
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

/**
 * 我的借款-流标-Fragment
 * 
 */
public class MyLoanFlowFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private View view;
    private PullToRefreshListView mRefreshListView;
    private MyLoanListActivity mActivity;
    private MyLoanBorrowAdapter adapter;
    /**
     * Handed to the adapter by reference in intiView, so it must be changed in place with clear
     * and add, never reassigned, or the list on screen would stop following it.
     */
    private List<MyLoanListInfo> listBean = new ArrayList<MyLoanListInfo>();
    private LoadingLayout mLoadingLayout;
    private int mPage = 1;
    /**
     * Stays true until a non-empty authenticated response has been handled. While it is true,
     * failures show the loading layout's error view and the reload text can re-request.
     */
    private boolean isFirst = true;
    /**
     * Overwritten by every authenticated response. onPullUpToRefresh compares the already
     * incremented page against it.
     */
    private int total_pages; // 总页数
    /**
     * Starts at 1. Pull-up bumps it before its request and onFailure rolls it back, so it names
     * the page last asked for.
     */
    private int page = 1; // 当前页
    private int epage = 10; // 页容量
    /**
     * Sent as the status request parameter and also passed to the adapter as a string, so it
     * selects which loans this screen lists.
     */
    private int statusNumber = 5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_myloan_borrow, null);
        mActivity = (MyLoanListActivity) getActivity();
        // intiView has to run before requestPageData, because the response handler uses
        // mRefreshListView, adapter and mLoadingLayout.
        intiView();
        requestPageData("");
        return view;
    }

    /**
     * 我的借款-流标列表
     */
    private void requestPageData(final String isUpdate) {

        // A TreeMap keeps the parameters sorted by key when they are handed to HttpUtil.post.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("login_token", UserConfig.getInstance().getLoginToken(getActivity()));
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        map.put("status", String.valueOf(statusNumber));
        HttpUtil.post(UrlConstants.MYLOAN_LIST, map, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                // Closes the pull indicator after any outcome, including the early return in
                // onSuccess.
                mRefreshListView.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (isFirst) {
                    mLoadingLayout.setOnLoadingError(mActivity, mRefreshListView);
                }
                // Undoes the increment made by onPullUpToRefresh so that a retry asks for the same
                // page. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                mRefreshListView.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jsonObject;
                try {
                    // Nothing is parsed unless AuthentInfo accepts the response. Otherwise only
                    // the isFirst block below runs.
                    if (CreateCode.AuthentInfo(response)) {
                        jsonObject = StringUtils.parseContent(response);
                        total_pages = jsonObject.getJSONObject("data").optInt("total_pages");
                        //总页数为0
                        if (total_pages == 0 && jsonObject.get("result").equals("success")) {
                            // Only clickUpdata can pass "1", so only that path announces the empty
                            // list.
                            if ("1".equals(isUpdate)) {
                                ToastUtil.show(R.string.remind_no_data);
                            }
                            if (page == 1) {
                                listBean.clear();
                            }

                            adapter.notifyDataSetChanged();
                            mLoadingLayout.setOnStopLoading(mActivity, mRefreshListView);
                            return;
                        }

                        if (jsonObject.get("result").equals("success")) {
                            // Page 1 replaces the list and later pages append to it. For example,
                            // pulling up from page 2 of 3 requests page 3 and adds its rows (up to
                            // epage, 10) after the first 20.
                            if (page == 1) {
                                listBean.clear();
                            }
                            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                MyLoanListInfo bean = new MyLoanListInfo();
                                // optString gives a default string for absent fields, so missing
                                // keys don't throw. An element that is not an object fails the
                                // cast and lands in the catch below.
                                JSONObject object = (JSONObject) array.get(i);
                                bean.setId(object.optString("id"));
                                bean.setName(object.optString("name"));
                                bean.setStatus(object.optString("status"));
                                bean.setStatus_name(object.optString("status_name"));
                                bean.setAmount(object.optString("amount"));
                                bean.setAmount_total(object.optString("amount_total"));
                                bean.setAmount_yes(object.optString("amount_yes"));
                                bean.setAdd_time(object.optString("add_time"));
                                listBean.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(jsonObject.optString("description"));
                        }
                    }

                } catch (Exception e) {
                    // Any JSON or cast error stops parsing here. Rows already added stay in
                    // listBean, even though the adapter may not have been notified.
                    e.printStackTrace();
                }
                if (isFirst) {
                    mLoadingLayout.setOnStopLoading(mActivity, mRefreshListView);
                    isFirst = false;
                }
                super.onSuccess(statusCode, headers, response);
            }

        });

    }

    private void intiView() {
        mLoadingLayout = (LoadingLayout) view.findViewById(R.id.myloan_examine_loadlayout);
        mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-requests only during the initial load. After the first real result, clicking
                // the reload text does nothing.
                if (isFirst) {
                    requestPageData("");
                }
            }
        });
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.myloan_examine_listview);
        mLoadingLayout.setOnStartLoading(mRefreshListView);
        adapter = new MyLoanBorrowAdapter(mActivity, listBean, String.valueOf(statusNumber));
        mRefreshListView.setAdapter(adapter);
        mRefreshListView.setOnRefreshListener(this);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        updateData();
    }

    /**
     * 更新数据
     */
    private void updateData() {
        page = 1;
        requestPageData("");
    }

    /**
     * Fragment之间刷新数据
     *
     * @param isUpdate 是否需要提示
     */
    public void clickUpdata(String isUpdate) {
        page = 1;
        requestPageData(isUpdate);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After 300 ms the page is incremented first and then checked. For example, with
        // total_pages 3 and page 3, page becomes 4, so the no-more-data toast shows and the
        // indicator is closed here, because no request runs to close it.
        mRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                if (page <= total_pages) {
                    requestPageData("");
                } else {
                    ToastUtil.show(R.string.remind_no_more_data);
                    mRefreshListView.onRefreshComplete();
                }
            }
        }, 300);
    }

    /**
     * Adapter数据更新
     */
    public void refreshAdapter() {
        // Redraws from the current listBean without making any request.
        adapter.notifyDataSetChanged();
    }

}
