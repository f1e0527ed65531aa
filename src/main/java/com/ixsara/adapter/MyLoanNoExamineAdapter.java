/*
 * Lists loan applications awaiting review, each row with a cancel action. A tap opens a
 * MyLoanCancelDialog, and confirming posts the row's id with the login token to
 * MYLOAN_LOAN_CANCEL. On an accepted "success" result it posts a refresh_no_examine EventObject on
 * the default EventBus and shows a toast. A single lazily created ProgressDialogBar is shown from
 * the request's onStart and hidden in onFinish.
 */
package com.ixsara.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.activity.MyLoanListActivity;
import com.ixsara.bean.EventObject;
import com.ixsara.bean.MyLoanListInfo;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.MyLoanCancelDialog;
import com.ixsara.view.ProgressDialogBar;
import com.example.encryptionpackages.CreateCode;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未审核
 * 
 */
public class MyLoanNoExamineAdapter extends QLBaseAdapter<MyLoanListInfo, PullToRefreshListView> {

	private MyLoanListActivity context;
	private List<MyLoanListInfo> list;
	private int redColor,grayColor;
	private DecimalFormat df;
	private ProgressDialogBar progressDialogBar;
	private MyLoanCancelDialog dialog;

	public MyLoanNoExamineAdapter(MyLoanListActivity context, List<MyLoanListInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		df = new DecimalFormat("######0.00");
		redColor=context.getResources().getColor(R.color.red);
		grayColor=context.getResources().getColor(R.color.grayish);
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		Hondler hondler = null;
		if (view == null) {
			hondler = new Hondler();
			view = View.inflate(context, R.layout.activity_myloan_no_examine_adapter, null);
			hondler.name = (TextView) view.findViewById(R.id.myloan_name);
			hondler.status = (TextView) view.findViewById(R.id.myloan_status);
			hondler.borrow_money = (TextView) view.findViewById(R.id.myloan_borrow_money);
			hondler.repaid_principal = (TextView) view.findViewById(R.id.myloan_repaid_principal);
			hondler.should_principal = (TextView) view.findViewById(R.id.myloan_should_principal);
			hondler.time = (TextView) view.findViewById(R.id.myloan_time);
			hondler.myloan_cancel = (TextView) view.findViewById(R.id.myloan_cancel);
			hondler.principal_rl =(RelativeLayout) view.findViewById(R.id.principal_rl);
			view.setTag(hondler);
		} else {
			hondler = (Hondler) view.getTag();
		}

		hondler.name.setText(list.get(i).getName());

		hondler.borrow_money.setText(context.getString(R.string.rmb_tag)+df.format(Double.valueOf(list.get(i).getAmount())));
		hondler.status.setText(list.get(i).getStatus_name());
		
		hondler.status.setTextColor(grayColor);
		// Gray is set first so a recycled row loses any red, and only status "-10" switches it to
		// red.
		if("-10".equals(list.get(i).getStatus())){
			hondler.status.setTextColor(redColor);
		}
		// The principal section is hidden for every row in this list.
		hondler.principal_rl.setVisibility(View.GONE);
		hondler.time.setText(list.get(i).getAdd_time());
		
		//撤销
		hondler.myloan_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog into the shared dialog field, which the inner
				// listener dismisses. Only confirm_btn sends the revoke request; cancel_btn just
				// closes the dialog.
				dialog = new MyLoanCancelDialog(context,
						"提示", "确定是否撤销？", 2002, "",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(R.id.confirm_btn == v.getId()){
									// The captured i picks this row's id. The dialog closes at
									// once while the request runs behind the progress dialog.
									revoke(list.get(i).getId() , i);
									dialog.dismiss();
								}else if (R.id.cancel_btn == v.getId()) {
									dialog.dismiss();
								}
							}
						});
				dialog.show();
			}
		});
	   
		return view;
	}

	private class Hondler {
		TextView name, borrow_money, 
		repaid_principal, should_principal,
		time , status , myloan_cancel;
		RelativeLayout principal_rl;
	}
	
	private void revoke(String id,final int i){

		// TreeMap keeps the parameters sorted by key, so id precedes login_token whatever the
		// insertion order.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token", UserConfig.getInstance().getLoginToken(context));
		map.put("id", id);
		
		HttpUtil.post(UrlConstants.MYLOAN_LOAN_CANCEL, map, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgressDialog();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// The body is read only when CreateCode.AuthentInfo accepts the response;
					// otherwise nothing is shown. A "result" containing "success" posts the
					// refresh event and toasts 撤销成功, while any other result shows the server's
					// description.
					if (CreateCode.AuthentInfo(response)) {
						JSONObject json = StringUtils.parseContent(response);
						if (json.optString("result").contains("success")) {
							// 通知刷新未审核列表
							EventBus.getDefault().post(new EventObject("refresh_no_examine"));
							ToastUtil.show("撤销成功");
						}else
							ToastUtil.show(json.optString("description"));
					}
				} catch (JSONException e) {
					// A malformed body is logged and dropped, with no message to the user.
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFinish() {
				// loopj calls onFinish after either success or failure, so the dialog shown in
				// onStart is hidden on both paths.
				hideProgressDialog();
				super.onFinish();
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Any transport or HTTP failure shows only the generic error string.
				ToastUtil.show(R.string.generic_error);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * 显示加载动画
	 */
	public void showProgressDialog() {
		showProgressDialog("加载中...");
	}
	/**
	 * 显示动画
	 */
	public void showProgressDialog(String msg) {
		// The dialog is created on first use and then reused, so repeated requests share one
		// dialog whose message is replaced each time.
		if (progressDialogBar == null) {
			progressDialogBar = ProgressDialogBar.createDialog(context);
		}
		progressDialogBar.setProgressMsg(msg);
		progressDialogBar.show();
	}
	/**
	 * 隐藏动画
	 */
	public void hideProgressDialog() {
		// The guards skip the call when no dialog was ever created or it is already hidden.
		if (progressDialogBar != null && progressDialogBar.isShowing()) {
			progressDialogBar.dismiss();
		}
	}
}
