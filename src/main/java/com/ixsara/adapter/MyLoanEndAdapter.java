/*
 * Holds a list of MyLoanListInfo items for a pull-to-refresh list through QLBaseAdapter, but
 * getView binds nothing and hands back whatever row view it receives.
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
 * 已结束
 *
 */
public class MyLoanEndAdapter extends QLBaseAdapter<MyLoanListInfo, PullToRefreshListView> {

	private List<MyLoanListInfo> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MyLoanEndAdapter(Context context, List<MyLoanListInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}
	
	/**
	 * Returns the convertView as passed, which is null when the list has no row to recycle.
	 */
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		return view;
	}

	private class Hondler {
		TextView amount, interest, status, status_name;
		ImageView loan_type_imageView;
	}
}
