/*
 * Lists the user's outstanding repayment installments as a paged, pull-to-refresh list, and
 * reloads from the first page when a "repaySuccess" event arrives. requestPageData sends the login
 * token, page and epage, and its handler maps each item into a MyLoanRepaymentPlanInfo in
 * listBean, which the adapter shares. Pull-down and the event both reset page to 1, so the next
 * response replaces the list. Pull-up fetches the next page only while page is below total_pages.
 * The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.encryptionpackages.CreateCode;
import com.ixsara.adapter.MyLoanRepaymentPlanAdapter;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.EventObject;
import com.ixsara.bean.MyLoanRepaymentPlanInfo;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 还款计划：各笔借款待还的期数
 */
public class MyLoanRepaymentPlanActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private PullToRefreshListView mRefreshListView;
	private LoadingLayout mLoadingLayout;
	private MyLoanRepaymentPlanAdapter adapter;
	private List<MyLoanRepaymentPlanInfo> listBean = new ArrayList<MyLoanRepaymentPlanInfo>();
	/**
	 * Stays set until the first successful HTTP response. While set, failures show the
	 * LoadingLayout error view, and its reload text can retry.
	 */
	private boolean isFirst = true;
	/**
	 * The 1-based page number sent with each request; page 1 makes the response replace listBean
	 * instead of appending.
	 */
	private int page = 1;
	private int epage = 10;
	/**
	 * The last total_pages reported, 0 before any data, so an early pull-up only shows the
	 * no-more-data toast.
	 */
	private int total_pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myloan_borrow_detail);
		// Registered before the first request, so a repaySuccess posted while this screen is alive
		// triggers a reload. onDestroy unregisters it.
		EventBus.getDefault().register(this);
		intiView();
		requestPageData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread for each posted EventObject. Only repaySuccess, which
	 * MyLoanRepaymentPlanDetailsActivity posts after a successful repayment, triggers a reload.
	 */
	public void onEventMainThread(EventObject object) {
		if (object != null && "repaySuccess".equals(object.getAction())) {
			page = 1;
			// With page back at 1, the response clears listBean, so the list is rebuilt from the
			// server's current data.
			requestPageData();
		}
	}

	private void intiView() {
		View titlebar = findViewById(R.id.myLoan_title_bar);
		titlebar.findViewById(R.id.title_bar_back).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title_name)).setText("还款计划");
		mLoadingLayout = (LoadingLayout) findViewById(R.id.myloan_repayment_plan_loadlayout);
		mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only while the first load has not yet succeeded.
				if (isFirst) {
					requestPageData();
				}
			}
		});
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.myloan_repayment_plan_listview);
		mLoadingLayout.setOnStartLoading(mRefreshListView);
		adapter = new MyLoanRepaymentPlanAdapter(this, listBean);
		mRefreshListView.setAdapter(adapter);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void requestPageData() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token", UserConfig.getInstance().getLoginToken(this));
		map.put("page", String.valueOf(page));
		map.put("epage", String.valueOf(epage));
		HttpUtil.post(UrlConstants.MYLOAN_REPAYMENT_PLAN, map, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (isFirst) {
					mLoadingLayout.setOnLoadingError(MyLoanRepaymentPlanActivity.this, mRefreshListView);
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (CreateCode.AuthentInfo(response)) {
						JSONObject data = StringUtils.parseContent(response);
						if ("success".equals(data.optString("result"))) {
							total_pages = data.getJSONObject("data").getInt("total_pages");
							// Page 1 replaces the list and later pages append. For example, after
							// pages 1 and 2 with epage 10, the list holds up to 20 rows.
							if (page == 1) {
								listBean.clear();
							}
							JSONArray items = data.getJSONObject("data").getJSONArray("items");
							for (int i = 0; i < items.length(); i++) {
								JSONObject object = items.getJSONObject(i);
								MyLoanRepaymentPlanInfo bean = new MyLoanRepaymentPlanInfo();
								bean.setId(object.optString("id"));
								bean.setLoan_name(object.optString("loan_name"));
								bean.setPeriod_name(object.optString("period_name"));
								bean.setStatus_name(object.optString("status_name"));
								bean.setAmount(object.optString("amount"));
								bean.setInterest(object.optString("interest"));
								bean.setLate_day(object.optString("late_day"));
								// The server's repay_dateymd field is stored as repay_time_date.
								bean.setRepay_time_date(object.optString("repay_dateymd"));
								listBean.add(bean);
							}
							// Zero pages means there are no pending installments. The toast shows,
							// and the emptied list is still applied below.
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
				// Reached for every successful HTTP response, even when authentication fails or
				// parsing throws, so the loading cover is lifted once.
				if (isFirst) {
					mLoadingLayout.setOnStopLoading(MyLoanRepaymentPlanActivity.this, mRefreshListView);
					isFirst = false;
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				// Ends the pull indicator after both success and failure.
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
		mRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page 2 and total_pages 3, the next request asks for page 3. At
				// page 3 the toast shows, and the indicator is closed here because no request
				// runs.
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
