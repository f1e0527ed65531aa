/*
 * Shows the paged repayment list for one loan, chosen by the "id" intent extra, in a
 * pull-to-refresh list. requestPageData posts the token, page, page size and id. Each repay_list
 * item becomes a MyLoanRepaymentPlanInfo in listBean, which the adapter shares. Page 1 replaces
 * the list and later pages add to the end. A pull-down, or an EventBus "repaySuccess" event,
 * resets to page 1. A pull-up moves forward one page while page does not exceed total_pages. The
 * bus registration in onCreate is paired with unregister in onDestroy.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.adapter.MyLoanBorrowDetailAdapter;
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

public class MyLoanBorrowDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener ,PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
	private PullToRefreshListView mRefreshListView;
	private LoadingLayout mLoadingLayout;
	private MyLoanBorrowDetailAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is changed in place and then notifyDataSetChanged
	 * is called, so the adapter must keep this same instance.
	 */
	private List<MyLoanRepaymentPlanInfo> listBean=new ArrayList<MyLoanRepaymentPlanInfo>();
	private boolean isFirst=true;
	/**
	 * 1-based number of the page being requested. A pull-up adds one before sending, a failure
	 * takes one back, and a refresh sets it to 1.
	 */
	private int page=1;
	/**
	 * Page size, sent as "epage".
	 */
	private int epage = 10;
	/**
	 * Page count from the last successful response. It is 0 before any success, so an early
	 * pull-up shows the no-more-data toast.
	 */
	private int total_pages;
	private String id;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myloan_borrow_detail);
		id = getIntent().getStringExtra("id");
		// Registered before the first request. The unregister in onDestroy stops the bus from
		// delivering events to a destroyed activity.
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
	 * EventBus delivers this on the main thread. A "repaySuccess" action reloads from page 1, and
	 * any other action or a null event is ignored.
	 */
	public void onEventMainThread(EventObject object){
		LogUtils.e("刷新账户详情");
		if (object != null) {
			if ("repaySuccess".equals(object.getAction())) {
				refreshData();
			}
		}
	}
	
	private void intiView(){
		View titlebar = findViewById(R.id.myLoan_title_bar);
		titlebar.findViewById(R.id.title_bar_back).setOnClickListener(this);
		TextView title = (TextView) titlebar.findViewById(R.id.title_name);
		title.setText("还款详情");
		mLoadingLayout=(LoadingLayout) findViewById(R.id.myloan_repayment_plan_loadlayout);
		mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFirst){
					requestPageData();
				}
			}
		});
		mRefreshListView=(PullToRefreshListView) findViewById(R.id.myloan_repayment_plan_listview);
		mLoadingLayout.setOnStartLoading(mRefreshListView);
		adapter=new MyLoanBorrowDetailAdapter(this,listBean);
		mRefreshListView.setAdapter(adapter);
		mRefreshListView.setOnRefreshListener(this);
		// BOTH turns on the pull-down (refresh) and the pull-up (load more) callbacks.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnItemClickListener(this);
	}
	
	private void requestPageData(){
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token", UserConfig.getInstance().getLoginToken(this));
		map.put("page", String.valueOf(page));
		map.put("epage", String.valueOf(epage));
		map.put("id", id);
		HttpUtil.post(UrlConstants.MYLOAN_REPAYINFOLIST, map, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if(isFirst){
					mLoadingLayout.setOnLoadingError(MyLoanBorrowDetailActivity.this,mRefreshListView);
				}
				// A failed load-more takes page back one step so the next pull-up asks for the
				// same page again. For example, if page 3 fails, page returns to 2, and the next
				// pull-up requests 3 again.
				if(page>1){
					page--;
				}
				mRefreshListView.onRefreshComplete();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					if (CreateCode.AuthentInfo(response)) {
						JSONObject data = StringUtils.parseContent(response);
						// Unlike the details screen, this is an exact match on "success".
						if(data.get("result").equals("success")){
							total_pages = data.optJSONObject("data").optInt("total_pages");
							// Page 1 replaces everything that was shown. Any other page adds its
							// items after the existing ones.
							if(page==1){
								listBean.clear();
							}
							JSONArray loans = data.optJSONObject("data").optJSONArray("repay_list");
							for(int i=0;i<loans.length();i++){
								MyLoanRepaymentPlanInfo bean=new MyLoanRepaymentPlanInfo();
								JSONObject object=(JSONObject) loans.get(i);
								bean.setId(object.optString("id"));
								bean.setRepay_time_date(object.optString("repay_dateymd"));
								bean.setPeriod_no(object.optString("period_no"));
								bean.setLoan_name(object.optString("loan_name"));
								bean.setStatus_name(object.optString("status_name"));
								bean.setAmount(object.optString("amount"));
								bean.setInterest(object.optString("interest"));
								bean.setLate_day(object.optString("late_day"));
								bean.setPeriod_name(object.optString("period_name"));
								bean.setRepay_type(object.optString("repay_type"));
								bean.setPrincipal_yes(object.optString("principal_yes"));
								bean.setInterest_yes(object.optString("interest_yes"));
								bean.setStatus(object.optString("status"));
								listBean.add(bean);
							}
							adapter.notifyDataSetChanged();
						}else{
							ToastUtil.show(data.optString("description"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The overlay is removed after the first success callback, even when the result
				// was not "success" or parsing threw.
				if(isFirst){
					mLoadingLayout.setOnStopLoading(MyLoanBorrowDetailActivity.this, mRefreshListView);
					isFirst=false;
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFinish() {
				// Ends the refresh indicator after success or failure. The failure path also calls
				// this itself.
				mRefreshListView.onRefreshComplete();
				super.onFinish();
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		updateData();
	}
	
	private void updateData(){
		page=1;
		requestPageData();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page check runs 300 ms later. For example, with total_pages 3 and page 3, page
		// becomes 4, which is over 3, so a toast is shown and the refresh completes with no
		// request sent.
		mRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				if (page <= total_pages) {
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
		switch (view.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void refreshData() {
		// Used by the repaySuccess event. Like a pull-down, it reloads from the first page.
		page=1;
		requestPageData();
	}

}
