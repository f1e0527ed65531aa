/*
 * Shows the user's red envelopes that apply to the investment amount and loan passed in the
 * starting Intent, lets the user pick one, and returns the pick to the caller as the activity
 * result. onCreate reads tendAmount and loan_id, builds the views and fetches page 1.
 * getMyEnvelopeData posts the paging request and fills listBean, the list the adapter draws from.
 * Pull-down resets page to 1 and reloads, while pull-up works out the next page from how many
 * cards are loaded and stops at total_pages. Taps flip isSelect flags on the beans and update the
 * label, and the submit button reads that label to decide whether to return a result.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.MyRedEnvelopeBean;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.util.DataTools;
import com.ixsara.util.DateUtils;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.util.ViewHolder;
import com.ixsara.v5yibao.R;
import com.ixsara.view.LoadingLayout;
import com.example.encryptionpackages.CreateCode;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 使用红包
 */
public class UseRedEnvelopsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private BaseAdapter adapter;
	private TextView use_envelopes_money, use_interest;
	private PullToRefreshListView listView;
	private LoadingLayout mLoadingLayout;
	private String tendAmount;
	private String loan_id;
	/**
	 * id_envelopes holds the id of the chosen red envelope; it stays 0 until a card is picked and
	 * is sent back as the redBag extra.
	 */
	private int id_envelopes,id_interest;
	private String redBag_str,increaseApr_str;
	/**
	 * Cards from every page loaded so far, in server order; the adapter, the tap handler and the
	 * page arithmetic all read it, and only a page-1 response empties it.
	 */
	private List<MyRedEnvelopeBean> listBean = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_red_envelops);
		tendAmount = getIntent().getStringExtra("tendAmount");
		loan_id = getIntent().getStringExtra("loan_id");
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_name))
				.setText(R.string.Use_coupons);
		findViewById(R.id.user_red_envelopes_money_submit)
				.setOnClickListener(this);
		use_envelopes_money = (TextView) findViewById(R.id.use_envelopes_money);
		use_interest = (TextView) findViewById(R.id.use_interest);
		findViewById(R.id.user_red_envelopes_money_submit)
				.setOnClickListener(this);
		initListView();
	}

	/**
	 * 初始化控件
	 */
	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.investment_listView);
		adapter = CreateAdapter();
		listView.setAdapter(adapter);
		mLoadingLayout = (LoadingLayout) findViewById(R.id.investment_loadlayout);
		mLoadingLayout.getReloadingTextView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getMyEnvelopeData();
					}
				});
		// 设定下拉监听
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 初始化Data数据
	 */
	private void initData() {
		getMyEnvelopeData();
	}

	/**
	 * Only until the first successful response do failures show the LoadingLayout error view and
	 * success hide the loading view.
	 */
	private boolean isFirst = true;
	/**
	 * Page count from the server; it is 0 until a response carries total_pages, and a response
	 * without that field keeps the old value.
	 */
	private int total_pages;
	private int page = 1;
	/**
	 * Page size sent to the server, also used by onPullUpToRefresh to turn the loaded count into a
	 * page number.
	 */
	private int epage = 10;

	/**
	 * Posts a request for one page of cards with the login token, investment amount, loan id and
	 * the current page field, so callers set page first (updateData sets 1, the pull-up handler
	 * sets the next page).
	 */
	public void getMyEnvelopeData() {
		// The TreeMap hands the parameters to HttpUtil ordered by key name.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("login_token",
				UserConfig.getInstance().getLoginToken(UseRedEnvelopsActivity.this));
		map.put("amount", tendAmount);
		map.put("page", String.valueOf(page));
		map.put("epage", String.valueOf(epage));
		map.put("loan_id", loan_id);
		HttpUtil.post(UrlConstants.couponsRedpacListData, map, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
					super.onStart();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The error view appears only before the first success; its reload text calls back
				// into getMyEnvelopeData.
				if(isFirst){
					mLoadingLayout.setOnLoadingError(UseRedEnvelopsActivity.this,listView);	
				}
				listView.onRefreshComplete();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
						try {
							// The body is parsed only when CreateCode.AuthentInfo accepts the
							// response; otherwise only the loading state below changes.
							if (CreateCode.AuthentInfo(response)) {
								JSONObject form = StringUtils.parseContent(response);
								JSONObject data = form.getJSONObject("data");
								// optInt with the current value as default leaves total_pages
								// unchanged when the field is missing.
								total_pages = data.optInt("total_pages", total_pages);
								if ((form.get("result")).equals("success")) {
									// A page-1 response replaces the list, so a pull-down refresh
									// does not duplicate cards; later pages are appended.
									if (page == 1) {
										listBean.clear();
									}
									JSONArray redpacList = data.getJSONArray("items");
									for (int i = 0; i < redpacList.length(); i++) {
										MyRedEnvelopeBean bean = new MyRedEnvelopeBean();
										JSONObject object = (JSONObject) redpacList.get(i);
										bean.setAmount_min(object.optString("amount_min"));
										bean.setAmount(object.optString("amount"));
										bean.setAdd_time(object.optString("add_time"));
										bean.setEnd_time(object.optString("end_time"));
										bean.setCategory_id(object.optString("category_id"));
										bean.setCategory_name(object.optString("category_name"));
										bean.setId(object.optInt("id"));
										bean.setMember_id(object.optInt("member_id"));
										bean.setMember_name(object.optString("member_name"));
										bean.setQueryType(object.optString("queryType"));
										bean.setCategory_bounty_type(object.optInt("category_bounty_type"));
										bean.setSerial_id(object.optString("serial_id"));
										bean.setStatus(object.optInt("red_status"));
										bean.setStatus_name(object.optString("status_name"));
										bean.setUpd_time(object.optString("upd_time"));
										bean.setCategory_remark(object.optString("category_remark"));
										bean.setApr(object.optString("apr"));
										// Every new card starts unselected, and selection lives
										// only on the beans, so reloading page 1 removes the
										// highlight.
										bean.setIsSelect(false);
										listBean.add(bean);
									}
									adapter.notifyDataSetChanged();
								} else {
									ToastUtil.show(form.optString("description"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				
				
				// This runs after parsing even when parsing threw, so the first response always
				// hides the loading view and clears isFirst.
				if(isFirst){
					mLoadingLayout.setOnStopLoading(UseRedEnvelopsActivity.this,listView);	
					isFirst=false;
				}
				super.onSuccess(statusCode, headers, response);
			};

			@Override
			public void onFinish() {
				// Ends the pull animation on both success and failure.
				listView.onRefreshComplete();
				super.onFinish();
			};
		});
	}

	// item点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are one ahead of listBean (row 1 is listBean index 0), so one is
		// subtracted before indexing.
		MyRedEnvelopeBean info = listBean.get(position - 1);
		// Only a card with status 1 that is not already selected can be chosen; any other tap on a
		// card clears every card and resets the label to the default text.
		if (!info.getIsSelect()&&info.getStatus() == 1) {
			use_envelopes_money.setText(getString(R.string.use) + info.getAmount()
					+ getString(R.string.yuan)+"红包");
			info.setIsSelect(true);
			id_envelopes = info.getId();
			// Text returned to the caller as redBag_str; for example, an amount of 50 gives
			// "50元红包".
			redBag_str = info.getAmount() + "元"+"红包";
			// Passing the chosen index clears every other card, so at most one card is selected.
			clsListEnvelopeBean(position-1);
		} else {
			use_envelopes_money.setText(getString(R.string.use_interest_envelopes_money));
			// -1 matches no index, so every card is cleared.
			clsListEnvelopeBean(-1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 创建一个适配器
	 */
	@NonNull
	private BaseAdapter CreateAdapter() {
		// Draws each card from listBean by position; getItem and getItemId return fixed values, so
		// clicks rely on the position alone.
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return listBean.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Rows are recycled, and ViewHolder.get looks up the child views on the reused
				// row.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_my_red_envelopes,null);
				}
				MyRedEnvelopeBean bean = listBean.get(position);

				View layout = ViewHolder.get(convertView, R.id.item_my_red_envelops_layout);
				TextView account = ViewHolder.get(convertView,R.id.item_my_red_envelops_account);
				TextView time = ViewHolder.get(convertView,R.id.item_my_red_envelops_time);
				TextView code = ViewHolder.get(convertView,R.id.item_my_red_envelops_code);
				TextView state = ViewHolder.get(convertView,R.id.item_my_red_envelops_state);
				TextView category_remark = ViewHolder.get(convertView,R.id.item_my_red_envelops_category_remark);
				ImageView state_img = ViewHolder.get(convertView,R.id.item_my_red_envelops_state_img);
				Spannable WordtoSpan_interest = null;
				// Recycled rows may still carry text from another card, and these two fields are
				// set only conditionally below, so they are blanked first.
				time.setText("");
				category_remark.setText("");
				// Enlarges the amount after the currency sign: for amount "50" the string is
				// "¥50", and the span covers indexes 1 to 3, that is "50", at 30 dip.
				WordtoSpan_interest = conversion("¥" + bean.getAmount(), 1,bean.getAmount().length() + 1, 30);

				// 设置金额
				if (bean.getStatus() == 1) {
					account.setTextColor(getResources().getColor(R.color.red));
					account.setText(WordtoSpan_interest);
					// A category name of "注册红包" picks the zhuce backgrounds and any other name
					// picks the hongbao ones; within each pair, 1 or 2 follows isSelect.
					if ("注册红包".equals(bean.getCategory_name())) {
						if (!bean.getIsSelect()) {
							layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhuce1));
						} else {
							layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhuce2));
						}
					} else {
						if (!bean.getIsSelect()) {
							layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.hongbao1));
						} else {
							layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.hongbao2));
						}
					}

					// end_time is read as epoch seconds and multiplied by 1000 for Date; the date
					// line stays blank when end_time is empty.
					if (!StringUtils.isEmpty2(bean.getEnd_time())) {
						time.setText("有效日期："
								+ (DateUtils.dateToStr(new Date(Long.parseLong(bean.getEnd_time()) * 1000))));
					}
					code.setText("使用说明：单次投资满" + bean.getAmount_min() + "元，可使用");
					state_img.setVisibility(View.INVISIBLE);
					state.setTextColor(getResources().getColor(R.color.gray));
					state.setText(bean.getStatus_name());
					if (!StringUtils.isEmpty(bean.getSerial_id())) {
						category_remark.setText("编号：" + bean.getSerial_id());
						category_remark.setTextColor(getResources().getColor(R.color.black));
					}
				} else {
					account.setTextColor(getResources().getColor(R.color.gray));
					account.setText(WordtoSpan_interest);
					// Uses the same category test as above to choose between the zhuce_guoqi and
					// hongbao_guoqi drawables.
					layout.setBackgroundDrawable(getResources().getDrawable("注册红包".equals(bean.getCategory_name()) ? R.drawable.zhuce_guoqi : R.drawable.hongbao_guoqi));
					if (!StringUtils.isEmpty2(bean.getEnd_time())) {
						time.setText("有效日期：" + DateUtils.dateToStr(new Date(Long.parseLong(bean.getEnd_time()) * 1000)));
					}
					code.setText("使用说明：单次投资满" + bean.getAmount_min() + "元，可使用");
					state.setText(bean.getStatus_name());
					if (!StringUtils.isEmpty(bean.getSerial_id())) {
						category_remark.setText("编号：" + bean.getSerial_id());
					}
				}

				return convertView;
			}
		};
	}

	// 将字符串中指定范围的文字设置为指定字号
	private Spannable conversion(String str, int form, int to, int fontSize) {
		// form and to are character indexes with the end excluded; the size is given in dip and
		// converted to pixels by DataTools.dip2px.
		Spannable WordToSpan = new SpannableString(str);
		WordToSpan.setSpan(
				new AbsoluteSizeSpan(DataTools.dip2px(this, fontSize)), form,
				to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordToSpan;
	}

	/**
	 * 清除优惠券的选择
	 */
	private void clsListCouponsBean(int n){
		// Works like clsListEnvelopeBean but clears only cards whose queryType is "coupons",
		// leaving index n untouched.
		for(int i = 0;i<listBean.size(); i++){
			MyRedEnvelopeBean bean= listBean.get(i);
			if(n!=i){
				if(bean.getQueryType().equals("coupons"))
					bean.setIsSelect(false);			
			}
		}
	}
	
	/**
	 * 清除其他红包的选择
	 */
	private void clsListEnvelopeBean(int n){
		// Clears isSelect on every card except index n; n = -1 clears all of them.
		for(int i = 0;i<listBean.size(); i++){
			MyRedEnvelopeBean bean= listBean.get(i);
			if(n!=i){
				bean.setIsSelect(false);			
			}
		}
	}

	/**
	 * 页面控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.user_red_envelopes_money_submit:
			// A missing choice is detected by comparing both labels with their default strings, so
			// onItemClick's reset to the default text is what marks that no red envelope is
			// chosen.
			if (use_envelopes_money.getText().toString().equals(getString(R.string.use_interest_envelopes_money))
					&& use_interest.getText().toString().equals(getString(R.string.use_interest))) {
				ToastUtil.show("请选择优惠券");
			} else {
				Intent intent = new Intent();
				intent.putExtra("increaseApr", "" + id_interest);
				intent.putExtra("increaseApr_str", increaseApr_str);
				// Ids are passed as strings; redBag is the id of the last card chosen.
				intent.putExtra("redBag", String.valueOf(id_envelopes));
				intent.putExtra("redBag_str", redBag_str);
				// RESULT_OK with these extras goes back to the activity that started this one for
				// a result.
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Pull Down to Refresh
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		updateData();
	}

	/**
	 * 数据更新
	 */
	private void updateData() {
		// Restarting at page 1 makes the response replace listBean instead of appending to it.
		page = 1;
		getMyEnvelopeData();
	}

	/**
	 * Pull Up to load the next page
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page check runs 300 ms later on the list view's thread.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The next page follows from the cards already loaded, so a page whose request
				// failed is asked for again on the next pull-up.
				page = (listBean.size() + epage - 1) / epage + 1;
				// As an example of the rounding above, 20 cards with epage 10 give (20+9)/10+1 =
				// 3, 15 cards give 24/10+1 = 3, and an empty list gives page 1; past total_pages,
				// including while total_pages is still 0, no request is made and the pull ends
				// here.
				if(page<=total_pages){
					getMyEnvelopeData();
				}else{
					ToastUtil.show("没有更多数据");
					listView.onRefreshComplete();
				}
			}
		}, 300);
	}
}
