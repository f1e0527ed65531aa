/*
 * Shows one category of points-mall goods in a pull-to-refresh grid, loaded a page at a time from
 * the server. onCreateView reads the id and name arguments, builds the views, then calls
 * requestData. requestData posts the filter and paging values and fills listBean. The adapter
 * holds that same list, so notifying it redraws the grid. Pull-down reloads page 1, pull-up asks
 * for the next page while one remains, and tapping a cell opens ExchangeDetailsActivity for that
 * item.
 */
package com.ixsara.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixsara.activity.ExchangeDetailsActivity;
import com.ixsara.adapter.IntegralMallFragmentAdater;
import com.ixsara.bean.GoodsListBean;
import com.ixsara.bean.IntegralMallInfo;
import com.ixsara.config.UrlConstants;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshGridView;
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
 * Description 积分商城界面分类显示
 */
@SuppressLint("ValidFragment")
public class IntegralMallFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    private PullToRefreshGridView gridView;
    private IntegralMallFragmentAdater adapter;
    private List<IntegralMallInfo> list = new ArrayList<>();
    private String typeId;
    private String name;
    private View view;
    private LoadingLayout loadingLayout;
    /**
     * One-based number of the page being requested. Pull-up raises it before the request and a
     * failed request lowers it again.
     */
    private int page = 1;
    private int epage = 10;
    /**
     * Set from the last successful response and 0 until then, so a pull-up before any response
     * only shows the no-more tip, since 1 < 0 is false.
     */
    private int total_pages;
    /**
     * Stays true until the first successful response has been handled. onSuccess hides the loading
     * layout while it is true, and onFinish hides it afterwards.
     */
    private boolean isFirst = true;

    private List<GoodsListBean> listBean = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_integral_mall_fragment, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            typeId = bundle.getString("id");
            name = bundle.getString("name");
        }
        // intiView must run before requestData, because the response callbacks use adapter,
        // loadingLayout and gridView.
        intiView();
        requestData();
        return view;
    }

    /**
     * 请求数据
     */
    private void requestData() {
        TreeMap<String, String> map = new TreeMap<>();
        // When typeId is "-1" the menuid key is left out of the request. Any other value is sent,
        // and a null typeId goes as the text "null".
        if (!"-1".equals(typeId)) {
            map.put("menuid", String.valueOf(typeId));
        }
        map.put("name", name);
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        // TreeMap keeps the parameters sorted by key name.
        HttpUtil.post(UrlConstants.INTEGRAL_MALL_GOODS_LIST, map, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body is read only when CreateCode.AuthentInfo accepts the response.
                    // Otherwise the list is left as it was, but the loading handling below still
                    // runs.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject json = StringUtils.parseContent(response);
                        // json.get throws if "result" is missing; the catch below absorbs that.
                        if (json.get("result").equals("success")) {
                            total_pages = json.getJSONObject("data").getInt("total_pages");
                            // Page 1 replaces the list and later pages append to it. For example,
                            // page 2 with 10 items grows the list from 10 to 20 entries.
                            if (page == 1) {
                                listBean.clear();
                            }
                            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("items");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                GoodsListBean bean = new GoodsListBean();
                                JSONObject jsonList = (JSONObject) jsonArray.get(i);

                                // optString yields "" for a missing key, so absent fields become
                                // empty strings rather than errors. Note that price is stored as
                                // the credit and preview as the image.
                                bean.setId(jsonList.optString("id"));
                                bean.setName(jsonList.optString("name"));
                                bean.setCredit(jsonList.optString("price"));
                                bean.setDescription(jsonList.optString("description"));
                                bean.setImages(jsonList.optString("images"));
                                bean.setImage(jsonList.optString("preview"));
                                bean.setNum(jsonList.optString("num"));
                                bean.setStock(jsonList.optString("stock"));

                                listBean.add(bean);
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            ToastUtil.show(json.optString("description"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isFirst) {
                    isFirst = false;
                    loadingLayout.setOnStopLoading(getActivity(), gridView);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Every failure switches to the error view. Rolling back the page means that a
                // failed request for page 3 leaves page at 2, so the next pull-up asks for page 3
                // again.
                loadingLayout.setOnLoadingError(getActivity(), gridView);
                if (page > 1) {
                    page--;
                }
                gridView.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onStart() {
                // The loading layout is shown only for page-1 requests: the initial load, a
                // pull-down and the reload tap.
                if (page == 1) {
                    loadingLayout.setOnStartLoading(gridView);
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                // After the first success, onFinish hides a loading layout that onStart showed for
                // a later page-1 request.
                if (!isFirst) {
                    if (loadingLayout.isShown()) {
                        loadingLayout.setOnStopLoading(getActivity(), gridView);
                    }
                }
                // Ends the pull indicator after both success and failure.
                gridView.onRefreshComplete();
                super.onFinish();
            }
        });
    }

    private void intiView() {
        loadingLayout = (LoadingLayout) view.findViewById(R.id.integral_mall_fragment_loadlayout);
        loadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current page value, which a failure has already rolled back.
                requestData();
            }
        });
        gridView = (PullToRefreshGridView) view.findViewById(R.id.integral_mall_fragment_gridView);
        adapter = new IntegralMallFragmentAdater(getActivity(), listBean);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent numIntent = new Intent(getActivity(), ExchangeDetailsActivity.class);
        // position indexes listBean directly, so it must match the adapter's order.
        numIntent.putExtra("num", listBean.get(position).getNum());
        numIntent.putExtra("type_id", listBean.get(position).getId());
        startActivity(numIntent);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        page = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // The check runs 300 ms after the pull. With page 2 of 3, page becomes 3 and is requested.
        // With page 3 of 3, the tip shows and the indicator is closed by hand, because no request
        // will call onFinish.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < total_pages) {
                    page++;
                    requestData();
                } else {
                    ToastUtil.show(R.string.loading_for_more_tips);
                    gridView.onRefreshComplete();
                }
            }
        }, 300);
    }
}
