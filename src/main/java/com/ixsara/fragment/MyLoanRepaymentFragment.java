/*
 * Shows a paged list of the user's loans, sent to the server with status filter 3 and ten items
 * per page, and reloads it from page 1 on resume, pull-down, clickUpdata, the reload button and
 * each repaySuccess event. Pull-up first raises page and requests it only while it stays within
 * total_pages. requestPageData posts the token, page, epage and status, then parses the items into
 * listBean, which the adapter holds and draws from. On page 1 listBean is replaced, and on later
 * pages items are appended. isFirst keeps the LoadingLayout's loading and error states in play
 * until the first successful pass through onSuccess. The fragment is registered with EventBus from
 * onCreateView until onDestroyView.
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
import com.ixsara.bean.EventObject;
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
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyLoanRepaymentFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Handed to the adapter in intiView and changed in place, so each change here must be followed
     * by adapter.notifyDataSetChanged.
     */
    private List<MyLoanListInfo> listBean = new ArrayList<MyLoanListInfo>();
    private PullToRefreshListView mRefreshListView;
    private int mPage = 1;
    private MyLoanBorrowAdapter adapter;
    /**
     * Stays true until a response gets through onSuccess past the empty-result and exception
     * returns. While true, failures show the LoadingLayout error view and the reload text triggers
     * a request.
     */
    private boolean isFirst = true;
    private LoadingLayout mLoadingLayout;
    private MyLoanListActivity mActivity;
    private View view;
    /**
     * 1-based page sent on the next request. Reset to 1 for full reloads, raised by pull-up, and
     * lowered again when a request fails.
     */
    private int page = 1;
    private int epage = 10;
    /**
     * Sent as the status filter and handed to the adapter as the string "3".
     */
    private int statusNumber = 3;
    /**
     * Taken from the last successful response and compared with page on pull-up. It is 0 before
     * any response arrives.
     */
    private int total_pages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_myloan_borrow, null);
        // The host activity must be a MyLoanListActivity, or this cast throws ClassCastException.
        mActivity = (MyLoanListActivity) getActivity();

        // Registers for repaySuccess events until onDestroyView.
        EventBus.getDefault().register(this);
        // Must run before any request, because the response callbacks use mLoadingLayout, adapter
        // and mRefreshListView. The first request comes from onResume.
        intiView();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * A repayment elsewhere triggers a reload from page 1.
     */
    public void onEventMainThread(EventObject pEventObject) {
        LogUtils.e("刷新账户详情");
        if (pEventObject != null && "repaySuccess".equals(pEventObject.getAction())) {
            page = 1;
            requestPageData("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so returning from another screen refreshes the list.
        page = 1;
        requestPageData("");
    }

    /**
     * When isUpdate is "1", an empty result shows a no-data toast. Any other value stays silent.
     * The page field is read when the request is built, not when the response arrives.
     */
    private void requestPageData(final String isUpdate) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("login_token", UserConfig.getInstance().getLoginToken(getActivity()));
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        map.put("status", String.valueOf(statusNumber));
        HttpUtil.post(UrlConstants.MYLOAN_LIST, map, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (isFirst) {
                    mLoadingLayout.setOnLoadingError(mActivity, mRefreshListView);
                }
                // Undoes the pull-up increment so the next pull-up asks for the same page again.
                // For example, if page 3 fails, page drops to 2 and the next pull-up requests 3
                // again.
                if (page > 1) {
                    page--;
                }
                mRefreshListView.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    // When this check returns false, no list change happens and control falls
                    // through to the isFirst handling below.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject data = StringUtils.parseContent(response);
                        // optInt yields 0 when total_pages is absent. getJSONObject throws if
                        // "data" is missing, which lands in the catch block.
                        total_pages = data.getJSONObject("data").optInt("total_pages");
                        // An empty successful result still clears the list on page 1 so stale
                        // rows do not remain.
                        if (total_pages == 0 && data.get("result").equals("success")) {
                            if ("1".equals(isUpdate)) {
                                ToastUtil.show(R.string.remind_no_data);
                            }
                            if (page == 1)
                                listBean.clear();
                            adapter.notifyDataSetChanged();
                            mLoadingLayout.setOnStopLoading(mActivity, mRefreshListView);
                            // Returning here skips the isFirst reset below, so after an empty
                            // first load the reload text stays active.
                            return;
                        }

                        if (data.get("result").equals("success")) {

                            // With ten items per page, a successful page 2 after page 1 leaves 20
                            // rows, while a new page 1 replaces them all.
                            if (page == 1)
                                listBean.clear();
                            JSONArray loans = data.getJSONObject("data").getJSONArray("items");
                            for (int i = 0; i < loans.length(); i++) {
                                MyLoanListInfo bean = new MyLoanListInfo();
                                // The cast throws if an item is not a JSON object, and the catch
                                // block handles it.
                                JSONObject object = (JSONObject) loans.get(i);
                                bean.setId(object.optString("id"));
                                bean.setName(object.optString("name"));
                                bean.setStatus(object.optString("status"));
                                bean.setStatus_name(object.optString("status_name"));
                                bean.setAmount(object.optString("amount"));
                                bean.setAmount_total(object.optString("amount_total"));
                                bean.setAmount_yes(object.optString("amount_yes"));
                                bean.setAdd_time(object.optString("add_time"));
                                bean.setReverify_time(object.optString("reverify_time"));
                                bean.setExpire_time(object.optString("expire_time"));
                                listBean.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        } else
                            ToastUtil.show(data.optString("description"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On the first load the error view is shown and the method returns. On later
                    // loads the existing rows stay and control continues below.
                    if (isFirst) {
                        mLoadingLayout.setOnLoadingError(mActivity, mRefreshListView);
                        return;
                    }
                }
                // The first successful pass swaps the loading view for the list and clears
                // isFirst, which also stops the reload text from acting.
                if (isFirst) {
                    mLoadingLayout.setOnStopLoading(mActivity, mRefreshListView);
                    isFirst = false;
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the pull indicator always stops even when
                // onSuccess returned early.
                mRefreshListView.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    private void intiView() {

        mLoadingLayout = (LoadingLayout) view.findViewById(R.id.myloan_examine_loadlayout);
        mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only acts while isFirst is true. Once a load has succeeded, pulling down is the
                // way to refresh.
                if (isFirst)
                    requestPageData("");
            }
        });

        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.myloan_examine_listview);
        mLoadingLayout.setOnStartLoading(mRefreshListView);
        adapter = new MyLoanBorrowAdapter(mActivity, listBean, String.valueOf(statusNumber));
        mRefreshListView.setAdapter(adapter);
        mRefreshListView.setOnRefreshListener(this);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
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

    private void updateData() {
        page = 1;
        requestPageData("");
    }

    /**
     * Same as a pull-down reload, except that the caller chooses isUpdate. Passing "1" shows a
     * toast when nothing comes back.
     */
    public void clickUpdata(String isUpdate) {
        page = 1;
        requestPageData(isUpdate);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After a 300 ms delay page is raised. For example, with total_pages 2 and page 2, page
        // becomes 3, which exceeds 2, so a toast is shown and no request is sent.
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
     * Redraws the current listBean without fetching anything.
     */
    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }
}
