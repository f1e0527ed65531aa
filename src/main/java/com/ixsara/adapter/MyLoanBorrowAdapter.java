/*
 * Renders the user's borrow list. Layout choices are driven by one list-wide status code fixed at
 * construction, not by each item's own status, which only supplies the status text. Status "2"
 * shows bid progress as a percentage, other codes show repaid against total amounts, and "5" hides
 * that line. Codes "3" and "4" show disbursement and expiry dates instead of the application time.
 * Only "3" shows a detail link, which opens MyLoanBorrowDetailActivity with the item id.
 */
package com.ixsara.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.activity.MyLoanBorrowDetailActivity;
import com.ixsara.activity.MyLoanListActivity;
import com.ixsara.bean.MyLoanListInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的借款：招标中、还款中、已结束、流标
 */
public class MyLoanBorrowAdapter extends QLBaseAdapter<MyLoanListInfo, PullToRefreshListView> {

	private MyLoanListActivity context;
	private List<MyLoanListInfo> list;
	/**
	 * The tab's status code, compared as a string in getView. It is the same for every row this
	 * adapter shows.
	 */
	private String status;
	private DecimalFormat df;

	public MyLoanBorrowAdapter(MyLoanListActivity context, List<MyLoanListInfo> list, String status) {
		super(context, list);
		this.list = list;
		this.context = context;
		this.status = status;
		// Uses at least one integer digit, exactly two decimals and no grouping. For example
		// 1234.5 becomes "1234.50" and 0.456 becomes "0.46".
		df = new DecimalFormat("######0.00");
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		Hondler hondler = null;
		if (view == null) {
			hondler = new Hondler();
			view = View.inflate(context, R.layout.activity_myloan_borrow_adapter, null);
			hondler.name = (TextView) view.findViewById(R.id.myloan_name);
			hondler.status = (TextView) view.findViewById(R.id.myloan_status);
			hondler.borrow_money = (TextView) view.findViewById(R.id.myloan_borrow_money);
			hondler.repaid = (TextView) view.findViewById(R.id.myloan_repaid);
			hondler.time = (TextView) view.findViewById(R.id.myloan_time);
			hondler.detail = (TextView) view.findViewById(R.id.myloan_detail);
			view.setTag(hondler);
		} else {
			hondler = (Hondler) view.getTag();
		}

		MyLoanListInfo bean = list.get(i);
		// Currency symbol taken from resources and placed before each formatted amount.
		String rmb = context.getString(R.string.rmb_tag);
		hondler.name.setText(bean.getName());
		hondler.status.setText(bean.getStatus_name());
		// Double.valueOf throws on null or non-numeric text, so amount must always hold a number.
		// The same holds for amount_yes and amount_total in every list except "2", even "5", where
		// the line is then hidden.
		hondler.borrow_money.setText(rmb + df.format(Double.valueOf(bean.getAmount())));
		if ("2".equals(status)) {
			// For example, a category_id of "60" shows as "投标进度：60%".
			hondler.repaid.setText("投标进度：" + bean.getCategory_id() + "%");
		} else {
			hondler.repaid.setText("已还/应还：" + rmb + df.format(Double.valueOf(bean.getAmount_yes()))
					+ " / " + rmb + df.format(Double.valueOf(bean.getAmount_total())));
		}
		// Visibility is set on every bind because rows are recycled across positions.
		hondler.repaid.setVisibility("5".equals(status) ? View.GONE : View.VISIBLE);
		// A row keeps its time view, so one of the two texts must always be written.
		if ("3".equals(status) || "4".equals(status)) {
			hondler.time.setText("放款：" + bean.getReverify_time() + "  到期：" + bean.getExpire_time());
		} else {
			hondler.time.setText("申请时间：" + bean.getAdd_time());
		}
		// The link appears only for list "3", but the listener is attached regardless.
		hondler.detail.setVisibility("3".equals(status) ? View.VISIBLE : View.GONE);
		hondler.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up by position i at click time, so the id sent is whatever
				// element sits at i when tapped.
				Intent intent = new Intent(context, MyLoanBorrowDetailActivity.class);
				intent.putExtra("id", list.get(i).getId());
				context.startActivity(intent);
			}
		});
		return view;
	}

	private class Hondler {
		TextView name, status, borrow_money, repaid, time, detail;
	}
}
