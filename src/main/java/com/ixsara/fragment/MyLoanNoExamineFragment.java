/*
 * Lists the user's loans with status 1 in a pull-to-refresh list, loaded page by page from
 * UrlConstants.MYLOAN_LIST, with a total amount shown above the list. Requests start from
 * onCreateView, pull-down, clickUpdata and an EventBus event whose action is refresh_no_examine;
 * all of these except pull-up reset page to 1. Each successful page replaces or extends listBean,
 * which the adapter shares, and rewrites the amount text from data.amount_total. The EventBus
 * registration made in onCreateView is released in onDestroyView, and refreshAdapter lets the
 * caller drop a single row locally.
 */
package com.ixsara.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.activity.MyLoanListActivity;
import com.ixsara.adapter.MyLoanNoExamineAdapter;
import com.ixsara.bean.EventObject;
import com.ixsara.bean.MyLoanListInfo;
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
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的借款-待审核-Fragment
 * 
 */
public class MyLoanNoExamineFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private View view;
	private PullToRefreshListView mRefreshListView;
	private MyLoanListActivity mActivity;
	private MyLoanNoExamineAdapter adapter;
	/**
	 * Shared by reference with the adapter, so it is only mutated in place, never replaced.
	 */
	private List<MyLoanListInfo> listBean = new ArrayList<MyLoanListInfo>();
	private LoadingLayout mLoadingLayout;
	/**
	 * Hidden when the server reports zero pages and made visible again by any successful page with
	 * data.
	 */
	private RelativeLayout myloan_examine_layout; // 待审金额布局
	private TextView myloan_examine_amount; // 待审金额
	/**
	 * Created in onCreateView before the first request, so the success handler always finds it
	 * set.
	 */
	private DecimalFormat df;
	private int mPage = 1;
	private boolean isFirst = true;
	private int total_pages; // 总页数
	private int page = 1; // 当前页
	private int epage = 10; // 页容量
	/**
	 * Sent as the status request parameter, which decides which loans this screen receives.
	 */
	private int statusNumber = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_myloan_no_examine, null);
		mActivity = (MyLoanListActivity) getActivity();
		// Paired with the unregister in onDestroyView, so the registration lasts only as long as
		// this view.
		EventBus.getDefault().register(this);
		df = new DecimalFormat("######0.00");
		intiView();
		requestPageData("");
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * EventBus calls this on the main thread, so the request and later UI updates start there; it
	 * reloads from page 1.
	 */
	public void onEventMainThread(EventObject eventObject) {
		if (eventObject != null) {
			// Events with any other action, or a null event, are ignored.
			if ("refresh_no_examine".equals(eventObject.getAction())) {
				page = 1;
				requestPageData("");
			}
		}
	}

	/**
	 * 我的借款-待审核-列表
	 */
	public void requestPageData(final String isUpdate) {
		TreeMap<String, String> map = new TreeMap<>();
		map.put("login_token",
				UserConfig.getInstance().getLoginToken(getActivity()));
		map.put("page", String.valueOf(page));
		map.put("epage", String.valueOf(epage));
		map.put("status", String.valueOf(statusNumber));
		HttpUtil.post(UrlConstants.MYLOAN_LIST, map,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						mRefreshListView.onRefreshComplete();
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (isFirst) {
							mLoadingLayout.setOnLoadingError(mActivity,
									mRefreshListView);
						}
						// Reverses the increment made by onPullUpToRefresh after a failed request,
						// so the next pull asks for the same page again.
						if (page > 1) {
							page--;
						}
						mRefreshListView.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						JSONObject jsonObject;
						try {
							if (CreateCode.AuthentInfo(response)) {
								jsonObject = StringUtils.parseContent(response);
								total_pages = jsonObject.getJSONObject("data")
										.optInt("total_pages");
								// 总页数为0
								if (total_pages == 0 && jsonObject.get("result").equals("success")) {
									ToastUtil.show(R.string.remind_no_data);
									if (page == 1) {
										listBean.clear();
									}
									myloan_examine_layout.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
									mLoadingLayout.setOnStopLoading(mActivity,
											mRefreshListView);
									return;
								}

								if (jsonObject.get("result").equals("success")) {
									// Page 1 replaces the earlier rows, while higher pages append
									// to them.
									if (page == 1) {
										listBean.clear();
									}
									myloan_examine_layout.setVisibility(View.VISIBLE);
									JSONArray array = jsonObject.getJSONObject(
											"data").getJSONArray("items");
									for (int i = 0; i < array.length(); i++) {
										MyLoanListInfo bean = new MyLoanListInfo();
										JSONObject object = (JSONObject) array
												.get(i);
										bean.setId(object.optString("id"));
										bean.setName(object.optString("name"));
										bean.setStatus(object
												.optString("status"));
										bean.setStatus_name(object
												.optString("status_name"));
										bean.setAmount(object
												.optString("amount"));
										bean.setAmount_total(object
												.optString("amount_total"));
										bean.setAmount_yes(object
												.optString("amount_yes"));
										bean.setAdd_time(object
												.optString("add_time"));
										listBean.add(bean);
									}
									adapter.notifyDataSetChanged();
									// The "######0.00" pattern keeps two decimals and at least one
									// integer digit, so 1234.5 becomes 1234.50 and 0.5 becomes
									// 0.50, shown after the rmb_tag text. An empty or non-numeric
									// amount_total makes Double.valueOf throw
									// NumberFormatException, which is caught below after the rows
									// have already been shown.
									myloan_examine_amount
											.setText(getString(R.string.rmb_tag)
													+ df.format(Double
															.valueOf(jsonObject
																	.getJSONObject(
																			"data")
																	.optString(
																			"amount_total"))));
								} else {
									ToastUtil.show(jsonObject
											.optString("description"));
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						if (isFirst) {
							mLoadingLayout.setOnStopLoading(mActivity,
									mRefreshListView);
							isFirst = false;
						}
						super.onSuccess(statusCode, headers, response);
					}
				});

	}

	private void intiView() {
		myloan_examine_amount = (TextView) view.findViewById(R.id.myloan_examine_amount);
		mLoadingLayout = (LoadingLayout) view.findViewById(R.id.myloan_examine_loadlayout);
		mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only retries while the first load has not completed. Afterwards the
						// reload text has no effect.
						if (isFirst) {
							requestPageData("");
						}
					}
				});
		myloan_examine_layout = (RelativeLayout) view.findViewById(R.id.myloan_examine_layout);
		// Shown from the start. A first response with zero pages hides it.
		myloan_examine_layout.setVisibility(View.VISIBLE);
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.myloan_examine_listview);
		mLoadingLayout.setOnStartLoading(mRefreshListView);
		adapter = new MyLoanNoExamineAdapter(mActivity, listBean);
		mRefreshListView.setAdapter(adapter);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		updateData();
	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		page = 1;
		requestPageData("");
	}

	/**
	 * Fragment之间刷新数据
	 * 
	 * @param isUpdate
	 *            是否需要提示
	 */
	public void clickUpdata(String isUpdate) {
		page = 1;
		requestPageData(isUpdate);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The increment comes before the check, so with total_pages 2 a pull from page 2
				// makes page 3, shows the no-more-data toast and closes the indicator here.
				page++;
				if (page <= total_pages) {
					requestPageData("");
				} else {
					ToastUtil.show(R.string.remind_no_more_data);
					mRefreshListView.onRefreshComplete();
				}
			}
		}, 300);
	}

	/**
	 * Adapter数据更新
	 */
	public void refreshAdapter(int position) {
		// Removes the row locally without any request. position must be a valid index into
		// listBean, or List.remove throws IndexOutOfBoundsException. The next page-1 load replaces
		// the list from the server.
		listBean.remove(position);
		adapter.notifyDataSetChanged();
	}

}
