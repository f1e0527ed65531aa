/*
 * Keeps a list of MyLoanListInfo for a pull-to-refresh list through QLBaseAdapter. getView fills
 * in no fields and returns the row view it was given.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.bean.MyLoanListInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 还款中
 *
 */
public class MyLoanRepaymentAdapter extends QLBaseAdapter<MyLoanListInfo, PullToRefreshListView> {

	private List<MyLoanListInfo> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MyLoanRepaymentAdapter(Context context, List<MyLoanListInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}
	
	/**
	 * When nothing is recycled the incoming view is null, and that null is what gets returned.
	 */
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		return view;
	}

	private class Hondler {
		TextView amount, time, status, status_name;
		ImageView loan_type_imageView;
	}
}
