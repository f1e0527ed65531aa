/*
 * Lists the signed-in user's loans whose status is 4, using the same paging and parsing as the
 * borrowing list. This version also records the reverify and expire times. The fragment also
 * reloads page 1 on every onResume and whenever EventBus delivers an EventObject whose action is
 * "repaySuccess". It registers with EventBus in onCreateView and unregisters in onDestroyView, so
 * events reach it only while its view exists. listBean is shared with MyLoanBorrowAdapter, and
 * clickUpdata and refreshAdapter let outside code reload or redraw it.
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

/**
 * Description  成功结束
 */
public class MyLoanEndFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private MyLoanBorrowAdapter adapter;
    private View view;
    private LoadingLayout mLoadingLayout;

    private MyLoanListActivity mActivity;
    private PullToRefreshListView mRefreshListView;
    private List<MyLoanListInfo> listBean = new ArrayList<MyLoanListInfo>();
    private int mPage = 1;
    private boolean isFirst = true;
    /**
     * One-based page being requested. Pull-up raises it, a failure lowers it and every reload path
     * sets it to 1.
     */
    private int page = 1;
    private int total_pages;
    private int epage = 10;
    /**
     * Sent as the status filter and passed to the adapter as the text "4".
     */
    private int statusNumber = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_myloan_borrow, null);
        mActivity = (MyLoanListActivity) getActivity();
        // Registration must come before any "repaySuccess" post for this fragment to hear it. It
        // is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        intiView();
        requestPageData("");
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 回款成功后重新请求数据
     */
    public void onEventMainThread(EventObject event) {
        // Logs a fixed message each time an event arrives, whatever its action.
        LogUtils.e("\u5237\u65b0\u8d26\u6237\u8be6\u60c5");
        // Events with any action other than "repaySuccess" are ignored.
        if (event != null) {
            String action = event.getAction();
            if ("repaySuccess".equals(action)) { //回款成功  重新请求
                // Reloads from page 1, so the list is replaced.
                page = 1;
                requestPageData("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on first display, so that display sends two page-1 requests.
        // Each return to the screen reloads page 1.
        page = 1;
        requestPageData("");
    }

    private void requestPageData(final String isUpdate) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The login token is read fresh for each request, so it follows the current sign-in.
        String loginToken = UserConfig.getInstance().getLoginToken(getActivity());
        map.put("login_token", loginToken);
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        map.put("status", String.valueOf(statusNumber));

        HttpUtil.post(UrlConstants.MYLOAN_LIST, map, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject json = StringUtils.parseContent(response);
                        // total_pages falls back to 0 through optInt. A missing data object throws
                        // instead and reaches the catch.
                        total_pages = json.getJSONObject("data").optInt("total_pages");
                        // An empty result clears page-1 data and returns early. That leaves
                        // isFirst true and skips super.onSuccess.
                        if (total_pages == 0 && json.get("result").equals("success")) {
                            // Only clickUpdata can supply "1", so only that caller triggers the
                            // no-data toast.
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
                        if (json.get("result").equals("success")) {
                            // Page 1 replaces the list and later pages append.
                            if (page == 1) {
                                listBean.clear();
                            }
                            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyLoanListInfo bean = new MyLoanListInfo();
                                JSONObject jsonList = (JSONObject) jsonArray.get(i);

                                bean.setId(jsonList.optString("id"));
                                bean.setName(jsonList.optString("name"));
                                bean.setStatus(jsonList.optString("status"));
                                bean.setStatus_name(jsonList.optString("status_name"));                // 审核状态名称
                                bean.setAmount(jsonList.optString("amount"));
                                bean.setAmount_total(jsonList.optString("amount_total"));
                                bean.setAmount_yes(jsonList.optString("amount_yes"));
                                bean.setAdd_time(jsonList.optString("add_time"));      // 申请时间

                                // These two times are read in addition to the fields the borrowing
                                // list uses.
                                bean.setReverify_time(jsonList.optString("reverify_time"));
                                bean.setExpire_time(jsonList.optString("expire_time"));

                                listBean.add(bean);
                            }
                            //刷新
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(json.optString("description"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On the first load a parse error shows the error view and returns, keeping
                    // isFirst true so the reload tap can retry. Later errors fall through to the
                    // normal path.
                    if (isFirst) {
                        mLoadingLayout.setOnLoadingError(mActivity, mRefreshListView);
                        return;
                    }
                }
                // The first success hides the loading layout.
                if (isFirst) {
                    mLoadingLayout.setOnStopLoading(mActivity, mRefreshListView);
                    isFirst = false;
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Before the first success a failure shows the error view. Afterwards it only
                // rolls back the page, so the next pull-up asks for the same page again.
                if (isFirst) {
                    mLoadingLayout.setOnLoadingError(mActivity, mRefreshListView);
                }
                if (page > 1) {
                    page--;
                }
                mRefreshListView.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                // Closes the pull indicator after every response, whether it succeeded or failed.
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
                // The reload tap retries only while nothing has loaded yet.
                if (isFirst) {
                    requestPageData("");
                }
            }
        });
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.myloan_examine_listview);
        // The loading layout is shown once at setup. Only the first success, a zero-page response
        // or the error path replaces it.
        mLoadingLayout.setOnStartLoading(mRefreshListView);
        adapter = new MyLoanBorrowAdapter(mActivity, listBean, String.valueOf(statusNumber));
        mRefreshListView.setAdapter(adapter);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        updateData();
    }


    //刷新信息
    private void updateData() {
        page = 1;
        requestPageData("");
    }


    public void clickUpdata(String isUpdata) {
        // Restarts at page 1. Passing "1" turns an empty result into the no-data toast.
        page = 1;
        requestPageData(isUpdata);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is raised before comparing. With total_pages 3 and page 3, page becomes
                // 4, the tip shows, and page stays 4 until a reload sets it to 1.
                page += 1;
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
     * Redraws from the current listBean only, without a request.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


}
