/*
 * Lists the signed-in user's loans whose status is 2, in a pull-to-refresh list filled one page at
 * a time. requestPageData posts the login token, page, page size and status, then parses the items
 * into listBean. MyLoanBorrowAdapter shares that list. Pull-down and clickUpdata restart from page
 * 1, and pull-up moves on while the new page number stays within total_pages. clickUpdata and
 * refreshAdapter are public so that code outside the fragment can reload or redraw it.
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

public class MyLoanBorrowFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private MyLoanBorrowAdapter adapter;
    private View view;
    private LoadingLayout mLoadingLayout;

    private MyLoanListActivity mActivity;
    private PullToRefreshListView mRefreshListView;
    private List<MyLoanListInfo> listBean = new ArrayList<MyLoanListInfo>();

    /**
     * True until a non-empty successful response has been handled. It gates the error view on
     * failure and the reload tap.
     */
    private boolean isFirst = true;
    private int page = 1;
    private int epage = 10;
    private int total_pages;

    /**
     * Sent as the status filter and also handed to the adapter as the text "2".
     */
    private int statusNumber = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_myloan_borrow, null);
        // This must be set before intiView, because the adapter and the loading layout calls use
        // mActivity.
        mActivity = (MyLoanListActivity) getActivity();
        intiView();

        requestPageData("");

        return view;
    }


    /**
     * 请求数据  借款信息
     */

    private void requestPageData(final String isUpdate) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The token comes from UserConfig for the current activity and goes with every page
        // request.
        String loginToken = UserConfig.getInstance().getLoginToken(getActivity());
        map.put("login_token", loginToken);
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        map.put("status", String.valueOf(statusNumber));
        //post请求服务器数据
        HttpUtil.post(UrlConstants.MYLOAN_LIST, map, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject json = StringUtils.parseContent(response);
                        // optInt gives 0 when total_pages is absent, but a missing data object
                        // makes getJSONObject throw, and the catch handles that.
                        total_pages = json.getJSONObject("data").optInt("total_pages");
                        // With zero pages the list is emptied, and the method returns early. So
                        // isFirst stays true, the reload tap stays active and super.onSuccess is
                        // skipped.
                        if (total_pages == 0 && json.get("result").equals("success")) {
                            // Only clickUpdata can pass "1", so only that path shows the no-data
                            // toast.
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
                            // Page 1 replaces the list and later pages append to it.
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

                                bean.setCategory_type(jsonList.optString("category_type"));
                                // The progress field is stored through setCategory_id.
                                bean.setCategory_id(jsonList.optString("progress"));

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
                }
                // Dismisses the loading layout that intiView showed, once only.
                if (isFirst) {
                    mLoadingLayout.setOnStopLoading(mActivity, mRefreshListView);
                    isFirst = false;
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only a failure before the first success shows the error view. Later failures
                // just roll back the page and end the pull.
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
                // Closes the pull indicator on every outcome, including the early return for zero
                // pages.
                mRefreshListView.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }


    /**
     * 初始化控件
     */
    private void intiView() {
        //加载过度组件
        mLoadingLayout = (LoadingLayout) view.findViewById(R.id.myloan_examine_loadlayout);
        mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry tap does nothing once data has loaded.
                if (isFirst) {
                    requestPageData("");
                }
            }
        });
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.myloan_examine_listview);
        // Unlike a per-request spinner, the loading layout is shown once here, before the first
        // request starts.
        mLoadingLayout.setOnStartLoading(mRefreshListView);
        // The adapter receives the same listBean that onSuccess mutates, plus the status as text.
        adapter = new MyLoanBorrowAdapter(mActivity, listBean, String.valueOf(statusNumber));
        mRefreshListView.setAdapter(adapter);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); //设置上拉下拉刷新模式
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


    /**
     * Restarts from page 1. Passing "1" makes an empty result show the no-data toast, while any
     * other value stays silent.
     */
    public void clickUpdata(String isUpdata) {
        page = 1;
        requestPageData(isUpdata);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is raised before the check. With total_pages 2 and page 2, page becomes
                // 3, the tip shows and page stays 3 until a pull-down or clickUpdata resets it to
                // 1.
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
     * Redraws rows from listBean without fetching new data.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


}
