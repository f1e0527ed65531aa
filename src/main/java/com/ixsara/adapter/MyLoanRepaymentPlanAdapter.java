/*
 * Shows each installment of a repayment plan as a row, with loan name, amount, period name,
 * status, late days, interest and due date. Each row has a button that opens
 * MyLoanRepaymentPlanDetailsActivity for that installment's id. The colors and two-decimal
 * formatter are resolved once in the constructor and shared by every getView call. Row views are
 * cached in a Hondler held as the view tag.
 */
package com.ixsara.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.activity.MyLoanRepaymentPlanActivity;
import com.ixsara.activity.MyLoanRepaymentPlanDetailsActivity;
import com.ixsara.bean.MyLoanRepaymentPlanInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.util.StringUtils;
import com.ixsara.v5yibao.R;

import java.text.DecimalFormat;
import java.util.List;

public class MyLoanRepaymentPlanAdapter extends QLBaseAdapter<MyLoanRepaymentPlanInfo, PullToRefreshListView> {

	private MyLoanRepaymentPlanActivity context;
	private List<MyLoanRepaymentPlanInfo> list;
	private int redColor, grayColor;
	private DecimalFormat df;

	public MyLoanRepaymentPlanAdapter(MyLoanRepaymentPlanActivity context, List<MyLoanRepaymentPlanInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		df = new DecimalFormat("######0.00");
		redColor = context.getResources().getColor(R.color.red);
		grayColor = context.getResources().getColor(R.color.grayish);
	}
	
	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		Hondler hondler = null;
		if (view == null) {
			hondler = new Hondler();
			view = View.inflate(context, R.layout.activity_myloan_repayment_adapter, null);
			hondler.name = (TextView) view.findViewById(R.id.myloan_repayment_plan_name);
			hondler.status = (TextView) view.findViewById(R.id.myloan_repayment_plan_status);
			hondler.periods = (TextView) view.findViewById(R.id.myloan_repayment_plan_periods);
			hondler.amount = (TextView) view.findViewById(R.id.myloan_repayment_plan_amount);
			hondler.late_data = (TextView) view.findViewById(R.id.myloan_repayment_plan_late_data);
			hondler.should_interest = (TextView) view.findViewById(R.id.myloan_repayment_plan_should_interest);
			hondler.time = (TextView) view.findViewById(R.id.myloan_repayment_plan_time);
			hondler.reButton = (TextView) view.findViewById(R.id.myloan_repayment_plan_re_button);
			view.setTag(hondler);
		} else {
			hondler = (Hondler) view.getTag();
		}

		hondler.name.setText(list.get(i).getLoan_name());
		hondler.amount.setText("￥" + df.format(Double.valueOf(list.get(i).getAmount())));
		// The period name is shown wrapped in parentheses.
		hondler.periods.setText("(" + list.get(i).getPeriod_name() + ")");
		hondler.status.setText(list.get(i).getStatus_name());
		
		// Status starts gray on every bind so a recycled row drops any earlier red. A late-day
		// value that StringUtils.isEmpty does not treat as empty is shown as-is and turns the
		// status red, while an empty one shows --.
		hondler.status.setTextColor(grayColor);
		if(StringUtils.isEmpty(list.get(i).getLate_day())){
			hondler.late_data.setText("--");
		}else{
			hondler.late_data.setText(list.get(i).getLate_day());
			hondler.status.setTextColor(redColor);
		}
		// Interest is parsed with Double.valueOf and formatted like the amount, so "12.5" shows as
		// ￥12.50.
		hondler.should_interest.setText("￥" + df.format(Double.valueOf(list.get(i).getInterest())));
		hondler.time.setText(list.get(i).getRepay_time_date());
		
		// The button's enabled state is never changed here. Each bind replaces the listener so the
		// final i points at this row's id.
		hondler.reButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context , MyLoanRepaymentPlanDetailsActivity.class);
				intent.putExtra("id", list.get(i).getId());
				context.startActivity(intent);
			}
		});
		
		return view;
	}

	private class Hondler {
		TextView name, time, status, amount, late_data, periods , should_interest , reButton;
	}
}
