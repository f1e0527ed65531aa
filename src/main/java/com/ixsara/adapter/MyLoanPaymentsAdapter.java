/*
 * Fills each row of a repayment-record list from one MyLoanPaymentsInfo: loan name, period, paid
 * principal, paid interest, paid total, balance, repayment time and status. Rows keep their views
 * in a Hondler tag, so a recycled row skips inflation and lookup, and every field is rewritten on
 * each bind.
 */
package com.ixsara.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.activity.MyLoanPaymentsActivity;
import com.ixsara.bean.MyLoanPaymentsInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;

import java.text.DecimalFormat;
import java.util.List;

public class MyLoanPaymentsAdapter extends QLBaseAdapter<MyLoanPaymentsInfo, PullToRefreshListView> {

	private MyLoanPaymentsActivity context;
	private List<MyLoanPaymentsInfo> list;
	private DecimalFormat df;

	public MyLoanPaymentsAdapter(MyLoanPaymentsActivity context, List<MyLoanPaymentsInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		// Money fields use two fixed decimals, so "200" shows as ￥200.00 and "3.456" as ￥3.46.
		df = new DecimalFormat("######0.00");
	}
	
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		Hondler hondler = null;
		if (view == null) {
			hondler = new Hondler();
			view = View.inflate(context, R.layout.activity_myloan_payments_adapter, null);
			hondler.name = (TextView) view.findViewById(R.id.myloan_payments_name);
			hondler.periods = (TextView) view.findViewById(R.id.myloan_payments_periods);
			hondler.should_principal = (TextView) view.findViewById(R.id.myloan_payments_should_principal);
			hondler.actual_interest = (TextView) view.findViewById(R.id.myloan_payments_actual_interest);
			hondler.amount = (TextView) view.findViewById(R.id.myloan_payments_actual_amount);
			hondler.account = (TextView) view.findViewById(R.id.myloan_payments_account);
			hondler.time = (TextView) view.findViewById(R.id.myloan_payments_time);
			hondler.status = (TextView) view.findViewById(R.id.myloan_payments_status);
			view.setTag(hondler);
		} else {
			hondler = (Hondler) view.getTag();
		}

		hondler.name.setText(list.get(i).getLoan_name());
		// The period number is shown as sent, with no formatting.
		hondler.periods.setText(list.get(i).getPeriod_no());
		// Each amount string goes through Double.valueOf, which throws NumberFormatException on a
		// non-numeric value.
		hondler.should_principal.setText("￥" + df.format(Double.valueOf(list.get(i).getPrincipal_yes())));
		hondler.actual_interest.setText("￥" + df.format(Double.valueOf(list.get(i).getInterest_yes())));
		hondler.amount.setText("￥" + df.format(Double.valueOf(list.get(i).getAmount_yes())));
		hondler.account.setText("￥" + df.format(Double.valueOf(list.get(i).getBalance_amount())));
		hondler.time.setText(list.get(i).getRepay_time_yes());
		hondler.status.setText(list.get(i).getStatus_name());
		
		return view;
	}

	private class Hondler {
		TextView name, periods, should_principal,
				actual_interest, amount , account ,time ,status;
	}
}
