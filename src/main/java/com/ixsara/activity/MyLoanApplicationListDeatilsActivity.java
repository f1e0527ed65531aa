/*
 * Shows the details of one loan application, chosen by the "id" intent extra. onCreate binds the
 * views and then calls requestDetailsData, which posts the login token and id. The response
 * handler fills the text views and shows or hides the company row according to the loan type. A
 * pull-to-refresh or a tap on the loading layout's reload text sends the same request again. The
 * shared isFirst flag keeps the loading overlay over the scroll view until the first successful
 * fill; until then, errors switch the overlay to its error state.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.LoadingLayout;
import com.example.encryptionpackages.CreateCode;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLoanApplicationListDeatilsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
	private PullToRefreshScrollView mScrollView;
	private LoadingLayout mLoadingLayout;
	private TextView tvUse, tvType, tvMemeberName, tvCompanyName, tvPhone,
			tvMoney, tvTime, tvDate, status, remark,tvName;
	/**
	 * Stays true until a successful result has been shown. While true, the reload tap is live and
	 * request errors show the loading layout's error state.
	 */
	private boolean isFirst=true;
	/**
	 * Company row, hidden at start and shown only for the enterprise loan type.
	 */
	private RelativeLayout layoutQY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myloan_application_list_deatils);
		intiView();	
		requestDetailsData();
	}
	
	private void  requestDetailsData(){
		// The parameters go into a TreeMap, so the keys are kept in sorted order.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token", UserConfig.getInstance().getLoginToken(this));
		map.put("id", getIntent().getStringExtra("id"));
		HttpUtil.post(UrlConstants.MYLOAN_APPLICATION_LIST_DETAILS , map, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					// A response that fails CreateCode.AuthentInfo is skipped: no fields change,
					// no toast appears and the overlay stays as it was.
					if (CreateCode.AuthentInfo(response)) {
						JSONObject json = StringUtils.parseContent(response);
						// This is a substring match, so any result text that contains "success" is
						// accepted.
						if(json.optString("result").contains("success")){
							// The "data" value is read as a string and parsed again as an object.
							// A parse failure falls into the JSONException branch below.
							JSONObject jo = new JSONObject(json.optString("data"));
							tvUse.setText(jo.optString("name"));
							tvType.setText(jo.optString("type"));
							// The type picks the company row's visibility and the name label. A
							// type that matches neither literal leaves the row and the label as
							// they already were.
							if("个人借款".equals(jo.optString("type"))){
								layoutQY.setVisibility(View.GONE);
								tvName.setText("借款人姓名");
							}else if("企业借款".equals(jo.optString("type"))){
								layoutQY.setVisibility(View.VISIBLE);
								tvName.setText("法人姓名");
							}
							tvMemeberName.setText(jo.optString("member_name"));
							
							tvCompanyName.setText(jo.optString("company"));
							tvPhone.setText(jo.optString("phone"));
							// The currency sign is prepended and the amount is shown exactly as
							// the server sent it.
							tvMoney.setText("￥"+jo.optString("amount"));
							tvTime.setText(jo.optString("period_name"));
							tvDate.setText(jo.optString("add_time"));
							status.setText(jo.optString("status_name"));
							// A JSON null remark comes back from optString as the text "null", so
							// it is shown as an empty field.
							if("null".equals(jo.optString("remark"))){
								remark.setText("");
							}else {
								remark.setText(jo.optString("remark"));
							}
							// Only the first successful fill removes the loading overlay. Later
							// refreshes update the fields in place.
							if(isFirst){
								isFirst=false;
								mLoadingLayout.setOnStopLoading(MyLoanApplicationListDeatilsActivity.this,mScrollView);
							}
						}else {
							ToastUtil.show(json.getString("description"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// isFirst is not cleared on this path, so the reload tap can still retry the
					// first load.
					if(isFirst){
						mLoadingLayout.setOnLoadingError(MyLoanApplicationListDeatilsActivity.this,mScrollView);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
					public void onFinish() {
						// Runs after either success or failure, so the pull-to-refresh indicator
						// always stops.
						mScrollView.onRefreshComplete();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if(isFirst){
							mLoadingLayout.setOnLoadingError(MyLoanApplicationListDeatilsActivity.this,mScrollView);
						}
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
					
				});	
			}

	private void intiView() {
		intiActionBar();
		layoutQY = (RelativeLayout) findViewById(R.id.layoutQY);
		// Stays hidden until a response with the enterprise type arrives.
		layoutQY.setVisibility(View.GONE);
		tvName = (TextView) findViewById(R.id.myloan_application_details_memebername_textView);
		tvUse = (TextView) findViewById(R.id.myloan_application_details_project_name);
		tvMoney = (TextView) findViewById(R.id.myloan_application_details_money);
		tvTime = (TextView) findViewById(R.id.myloan_application_details_term);
		tvType = (TextView) findViewById(R.id.myloan_application_details_type_name);
		tvMemeberName = (TextView) findViewById(R.id.myloan_application_details_memebername_name);
		tvCompanyName = (TextView) findViewById(R.id.myloan_application_details_companyname_name);
		tvPhone = (TextView) findViewById(R.id.myloan_application_details_phone_name);
		tvDate = (TextView) findViewById(R.id.myloan_application_details_time);
		status = (TextView) findViewById(R.id.myloan_application_details_status);
		remark = (TextView) findViewById(R.id.myloan_application_details_remark);
		mLoadingLayout=(LoadingLayout) findViewById(R.id.myloan_application_details_loadlayout);
		mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a load has succeeded, taps on the reload text do nothing.
				if(isFirst){
					requestDetailsData();
				}
			}
		});
		mScrollView=(PullToRefreshScrollView) findViewById(R.id.myloan_application_details_scrollview);
		// The overlay covers the scroll view before onCreate sends the first request.
		mLoadingLayout.setOnStartLoading(mScrollView);
		mScrollView.setOnRefreshListener(this);
	}

	/**
	 * 初始化标题栏
	 */
	private void intiActionBar() {
		View titlebar = findViewById(R.id.myLoan_title_bar);
		titlebar.findViewById(R.id.title_bar_back).setOnClickListener(this);
		TextView title = (TextView) titlebar.findViewById(R.id.title_name);
		title.setText(R.string.myloan_application_details);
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



	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-down sends the same request again. The fields are overwritten, not appended.
		requestDetailsData();
	}

}
