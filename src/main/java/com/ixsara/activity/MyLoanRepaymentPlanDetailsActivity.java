/*
 * Shows one repayment installment, identified by the id intent extra, and lets the user pay it.
 * requestData covers the content with LoadingLayout, posts the login token and id, fills each
 * labelled TextView from the response, and enables the repay button unless status is "1". repay
 * posts the same token and id. On success it posts a "repaySuccess" EventObject, which
 * MyLoanRepaymentPlanActivity uses to reload its list, and then finishes. onClick handles the back
 * button and the repay button, and sends any other view to requestData.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.encryptionpackages.CreateCode;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.LoadingLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 一期还款的详情和还款
 */
public class MyLoanRepaymentPlanDetailsActivity extends BaseActivity implements View.OnClickListener {
	private LoadingLayout mLoadingLayout;
	private View mContent;
	private TextView mRepayButton;
	/**
	 * The installment id from the intent's id extra, sent unchanged with both the detail and repay
	 * requests; it is null if the extra is absent.
	 */
	private String id;
	/**
	 * Always two decimals and at least one integer digit: 1234.5 becomes 1234.50, and 0.5 becomes
	 * 0.50.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myloan_repayment_plan_details);
		id = getIntent().getStringExtra("id");
		View titlebar = findViewById(R.id.myLoan_title_bar);
		titlebar.findViewById(R.id.title_bar_back).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title_name)).setText("本期还款");
		mContent = findViewById(R.id.myloan_details_content);
		mRepayButton = (TextView) findViewById(R.id.myloan_details_repay);
		mRepayButton.setOnClickListener(this);
		mLoadingLayout = (LoadingLayout) findViewById(R.id.myloan_details_loadlayout);
		// The reload text uses this activity's onClick, which sends any view other than back and
		// repay to requestData.
		mLoadingLayout.getReloadingTextView().setOnClickListener(this);
		requestData();
	}

	private void requestData() {
		// Each call, including a reload after an error, puts the cover back before the request.
		mLoadingLayout.setOnStartLoading(mContent);
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token", UserConfig.getInstance().getLoginToken(this));
		map.put("id", id);
		HttpUtil.post(UrlConstants.MYLOAN_REPAY_DETAILS, map, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mLoadingLayout.setOnLoadingError(MyLoanRepaymentPlanDetailsActivity.this, mContent);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (CreateCode.AuthentInfo(response)) {
						JSONObject json = StringUtils.parseContent(response);
						if ("success".equals(json.optString("result"))) {
							JSONObject data = json.getJSONObject("data");
							show(R.id.myloan_details_name, "借款名称：", data.optString("loan_name"));
							show(R.id.myloan_details_period, "期数：", data.optString("period_name"));
							show(R.id.myloan_details_time, "还款日：", data.optString("repay_dateymd"));
							// optDouble gives NaN for a missing or non-numeric amount, and
							// DecimalFormat prints NaN as its NaN symbol instead of a number.
							show(R.id.myloan_details_amount, "应还金额：￥", df.format(data.optDouble("amount")));
							show(R.id.myloan_details_principal, "应还本金：￥", df.format(data.optDouble("principal")));
							show(R.id.myloan_details_interest, "应还利息：￥", df.format(data.optDouble("interest")));
							// An empty late_day shows "-"; otherwise the value gets 天 appended, so
							// 3 becomes 3天.
							show(R.id.myloan_details_late_day, "逾期天数：", StringUtils.isEmpty(data.optString("late_day")) ? "-" : data.optString("late_day") + "天");
							show(R.id.myloan_details_status, "状态：", data.optString("status_name"));
							// A status of "1" disables the button. Any other value, including a
							// missing status, leaves it enabled.
							mRepayButton.setEnabled(!"1".equals(data.optString("status")));
						} else {
							ToastUtil.show(json.optString("description"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Lifted after every successful HTTP response, even when it was rejected or
				// parsing threw, so the fields may still show their layout defaults.
				mLoadingLayout.setOnStopLoading(MyLoanRepaymentPlanDetailsActivity.this, mContent);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Writes the label and value as one string into the TextView with the given id.
	 */
	private void show(int viewId, String label, String value) {
		((TextView) findViewById(viewId)).setText(label + value);
	}

	/**
	 * Reached only from the repay button, which requestData disables when status is "1".
	 */
	private void repay() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token", UserConfig.getInstance().getLoginToken(this));
		map.put("id", id);
		HttpUtil.post(UrlConstants.MYLOAN_REPAY, map, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgressDialog();
				super.onStart();
			}

			@Override
			public void onFinish() {
				hideProgressDialog();
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtil.show(R.string.generic_error);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (CreateCode.AuthentInfo(response)) {
						JSONObject json = StringUtils.parseContent(response);
						if ("success".equals(json.optString("result"))) {
							ToastUtil.show("还款成功");
							// Tells the plan list to reload from page 1 before this screen closes.
							EventBus.getDefault().post(new EventObject("repaySuccess"));
							finish();
						} else {
							ToastUtil.show(json.optString("description"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_bar_back) {
			finish();
		} else if (view == mRepayButton) {
			repay();
		} else {
			// Any other clicked view, which here is the reload text, restarts the detail request.
			requestData();
		}
	}
}
