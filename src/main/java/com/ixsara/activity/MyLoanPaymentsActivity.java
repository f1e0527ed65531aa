/*
 * Shows the user's repayment records as a paged, pull-to-refresh list. requestPageData posts the
 * login token, the current page and the page size epage, and its success handler parses the items
 * into listBean, which the adapter reads directly. Pulling down resets page to 1, so the next
 * response clears the list. Pulling up advances page only while it is below the total_pages of the
 * last response. isFirst marks the first load, during which LoadingLayout covers the list and
 * offers a reload on error.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.encryptionpackages.CreateCode;
import com.ixsara.adapter.MyLoanPaymentsAdapter;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.MyLoanPaymentsInfo;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.LoadingLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 还款记录
 */
public class MyLoanPaymentsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private PullToRefreshListView mRefreshListView;
	private LoadingLayout mLoadingLayout;
	private MyLoanPaymentsAdapter adapter;
	private List<MyLoanPaymentsInfo> listBean = new ArrayList<MyLoanPaymentsInfo>();
	/**
	 * Stays true until the first successful HTTP response arrives, whatever its content. While it
	 * is true, failures show the LoadingLayout error view and the reload text is active; later
	 * failures only end the refresh animation.
	 */
	private boolean isFirst = true;
	/**
	 * The 1-based page number sent with each request. It also decides whether a response replaces
	 * listBean or appends to it.
	 */
	private int page = 1;
	/**
	 * Page size, sent as epage.
	 */
	private int epage = 10;
	/**
	 * Taken from the latest successful response and 0 before then, so a pull-up before any data
	 * arrives shows the no-more-data toast.
	 */
	private int total_pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myloan_borrow_detail);
		intiView();
		requestPageData();
	}

	private void intiView() {
		View titlebar = findViewById(R.id.myLoan_title_bar);
		titlebar.findViewById(R.id.title_bar_back).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title_name)).setText("还款记录");
		mLoadingLayout = (LoadingLayout) findViewById(R.id.myloan_repayment_plan_loadlayout);
		mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload applies only to the first load; after that, refreshing is done by
				// pulling.
				if (isFirst) {
					requestPageData();
				}
			}
		});
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.myloan_repayment_plan_listview);
		mLoadingLayout.setOnStartLoading(mRefreshListView);
		adapter = new MyLoanPaymentsAdapter(this, listBean);
		mRefreshListView.setAdapter(adapter);
		mRefreshListView.setOnRefreshListener(this);
		// BOTH enables the pull-down refresh and the pull-up next-page gestures handled below.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void requestPageData() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token", UserConfig.getInstance().getLoginToken(this));
		map.put("page", String.valueOf(page));
		map.put("epage", String.valueOf(epage));
		HttpUtil.post(UrlConstants.MYLOAN_PAYMENTS, map, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (isFirst) {
					mLoadingLayout.setOnLoadingError(MyLoanPaymentsActivity.this, mRefreshListView);
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (CreateCode.AuthentInfo(response)) {
						JSONObject data = StringUtils.parseContent(response);
						if ("success".equals(data.optString("result"))) {
							// getInt throws if data or total_pages is missing. The catch below
							// then skips the list update, but the first-load cover is still
							// removed.
							total_pages = data.getJSONObject("data").getInt("total_pages");
							if (page == 1) {
								// Clearing only on page 1 makes a pull-down replace the list while
								// later pages append. For example, page 2 of 3 adds up to 10 rows
								// after the first 10.
								listBean.clear();
							}
							JSONArray items = data.getJSONObject("data").getJSONArray("items");
							for (int i = 0; i < items.length(); i++) {
								JSONObject object = items.getJSONObject(i);
								MyLoanPaymentsInfo bean = new MyLoanPaymentsInfo();
								bean.setLoan_name(object.optString("loan_name"));
								bean.setPeriod_no(object.optString("period_no"));
								bean.setPrincipal_yes(object.optString("principal_yes"));
								bean.setInterest_yes(object.optString("interest_yes"));
								bean.setAmount_yes(object.optString("amount_yes"));
								bean.setBalance_amount(object.optString("balance_amount"));
								bean.setRepay_time_yes(object.optString("repay_time_yes"));
								bean.setStatus_name(object.optString("status_name"));
								listBean.add(bean);
							}
							// Zero pages means there are no records; the emptied list is still
							// pushed to the adapter below.
							if (total_pages == 0) {
								ToastUtil.show(R.string.remind_no_data);
							}
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.show(data.optString("description"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs for every successful HTTP response, even when AuthentInfo rejects it or
				// parsing throws, so the loading cover is removed exactly once.
				if (isFirst) {
					mLoadingLayout.setOnStopLoading(MyLoanPaymentsActivity.this, mRefreshListView);
					isFirst = false;
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				// Stops the pull indicator after both success and failure.
				mRefreshListView.onRefreshComplete();
				super.onFinish();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		requestPageData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page check runs 300 ms after the gesture, through postDelayed on the list view.
		mRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page 2 and total_pages 3, the next request asks for page 3. At
				// page 3 the toast shows, and the indicator is closed here because no request will
				// reach onFinish.
				if (page < total_pages) {
					page++;
					requestPageData();
				} else {
					ToastUtil.show(R.string.remind_no_more_data);
					mRefreshListView.onRefreshComplete();
				}
			}
		}, 300);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_bar_back) {
			finish();
		}
	}
}
