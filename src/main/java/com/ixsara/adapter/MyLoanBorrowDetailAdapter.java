/*
 * Binds each repayment period of one loan to a row of a pull-to-refresh list, showing the period
 * number, amount, paid principal and interest, late days, status and a repay button. The
 * constructor resolves a two-decimal formatter and the red and gray colors once, and every getView
 * call reuses them. getView caches a row's views in a Hondler stored as the view tag. Tapping the
 * button opens MyLoanRepaymentPlanDetailsActivity with the period's id.
 */
package com.ixsara.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.activity.MyLoanBorrowDetailActivity;
import com.ixsara.activity.MyLoanRepaymentPlanDetailsActivity;
import com.ixsara.bean.MyLoanRepaymentPlanInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.util.StringUtils;
import com.ixsara.v5yibao.R;

import java.text.DecimalFormat;
import java.util.List;

public class MyLoanBorrowDetailAdapter extends QLBaseAdapter<MyLoanRepaymentPlanInfo, PullToRefreshListView> {

	private MyLoanBorrowDetailActivity context;
	private List<MyLoanRepaymentPlanInfo> list;
	private int redColor, grayColor;
	private DecimalFormat df;

	public MyLoanBorrowDetailAdapter(MyLoanBorrowDetailActivity context, List<MyLoanRepaymentPlanInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		// The pattern forces exactly two decimals and at least one integer digit, so 1234.5
		// becomes "1234.50" and 0.5 becomes "0.50".
		df = new DecimalFormat("######0.00");
		redColor = context.getResources().getColor(R.color.red);
		grayColor = context.getResources().getColor(R.color.grayish);
	}
	
	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		Hondler hondler = null;
		// A null view means there is no row to recycle, so the layout is inflated and its views
		// looked up once; a recycled row gets its views back from its tag.
		if (view == null) {
			hondler = new Hondler();
			view = View.inflate(context, R.layout.activity_myloan_borrowdetail_adapter, null);
			hondler.name = (TextView) view.findViewById(R.id.myloan_repayment_plan_name);
			hondler.time = (TextView) view.findViewById(R.id.myloan_detail_time);
			hondler.status = (TextView) view.findViewById(R.id.myloan_borrow_status);
			hondler.amount = (TextView) view.findViewById(R.id.myloan_detailborrow_amount);
			hondler.fee = (TextView) view.findViewById(R.id.myloan_borrow_fee);
			hondler.date = (TextView) view.findViewById(R.id.myloan_detail_late_data);
			hondler.should_interest = (TextView) view.findViewById(R.id.myloan_repayment_plan_should_interest);
			hondler.reButton = (TextView) view.findViewById(R.id.myloan_repayment_plan_re_button);
			view.setTag(hondler);
		} else {
			hondler = (Hondler) view.getTag();
		}

		hondler.name.setText("第" + list.get(i).getPeriod_no() + "期");
		// The amount arrives as a string, and Double.valueOf throws NumberFormatException if it is
		// not numeric.
		hondler.amount.setText(df.format(Double.valueOf(list.get(i).getAmount())) + "元");
		
		// Status "1" marks a paid period, and only then are the paid principal and interest shown;
		// otherwise both read 0.00元. Both branches set text so a recycled row never keeps the
		// previous row's values.
		if("1".equals(list.get(i).getStatus())){
			hondler.fee.setText(df.format(Double.valueOf(list.get(i).getPrincipal_yes())) + "元");
			hondler.should_interest.setText(df.format(Double.valueOf(list.get(i).getInterest_yes())) + "元");
		}else{
			hondler.fee.setText("0.00元");
			hondler.should_interest.setText("0.00元");
		}
		
		if(!StringUtils.isEmpty2(list.get(i).getLate_day())){
			hondler.date.setText(list.get(i).getLate_day() + "天");
		}else{
			hondler.date.setText("-");
		}
		hondler.status.setText(list.get(i).getStatus_name());
		// Only the exact status name 逾期 turns red; the else resets to gray because a recycled row
		// may still be red.
		if("逾期".equals(list.get(i).getStatus_name())){
			hondler.status.setTextColor(redColor);
		}else{
			hondler.status.setTextColor(grayColor);
		}
		hondler.time.setText(list.get(i).getRepay_time_date());
		
		// A paid period gets a disabled gray button labelled 已还款. The else restores the enabled
		// state, the blue color and the 还款 label for rows recycled from a paid period.
		if("1".equals(list.get(i).getStatus())){
			hondler.reButton.setEnabled(false);
			hondler.reButton.setText("已还款");
			hondler.reButton.setTextColor(grayColor);
			hondler.reButton.setBackgroundResource(R.drawable.myloan_shape_gray_button);
		}else{
			hondler.reButton.setEnabled(true);
			hondler.reButton.setText("还款");
			hondler.reButton.setTextColor(context.getResources().getColor(R.color.dark_bule));
			hondler.reButton.setBackgroundResource(R.drawable.myloan_shape_blue_button);
		}
		
		// The listener is set on each bind, replacing the recycled row's old one, and the captured
		// final i picks this row's id. A disabled button delivers no click.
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
		TextView name, time, status, amount, fee, periods , date , should_interest , reButton;
	}
}
