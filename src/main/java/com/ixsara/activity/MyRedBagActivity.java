/*
 * Shows the signed-in user's red envelopes in a pull-to-refresh list that is filled page by page
 * from a server request. onCreate builds the title bar and the list, then asks for the first page.
 * The response handler turns each returned item into a MyRedEnvelopeBean and appends it to
 * listBean, and the adapter draws its rows from that same list. Pulling down resets page to 1 so
 * the next reply replaces the list, while pulling up works out the next page from the rows held
 * and checks it against total_pages from the last reply. The page, total_pages, isFirst and
 * listBean fields are shared between the request callbacks and the refresh callbacks.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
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
import com.ixsara.view.ViewDialogUtils;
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
 * The activity is its own listener for row taps, title-bar clicks and both refresh directions.
 */
public class MyRedBagActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private ViewDialogUtils dialog;
    /**
     * Stays true until a success reply has been handled and the loading layout dismissed; while
     * true, a failed request shows the loading layout's error state instead of only ending the
     * refresh.
     */
    private boolean isFirst = true;
    /**
     * The 1-based page number sent with the next request; the refresh callbacks set it before
     * calling getInvestmentList.
     */
    private int page=1;
    /**
     * Page size sent to the server, also used to derive the next page number from the row count.
     */
    private int epage=10;
    /**
     * Sole data source of the adapter; changes to it reach the screen only after
     * notifyDataSetChanged.
     */
    private List<MyRedEnvelopeBean> listBean=new ArrayList<MyRedEnvelopeBean>();
    private LoadingLayout mLoadingLayout;//加载页面
    private int total_pages;//最大页数
    private MyRedBagActivity mMa;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredbag);
        initActionBar();
        // init must run before the request, because the response callbacks use listView, adapter
        // and mLoadingLayout.
        init();
        getInvestmentList();
    }
    private void initActionBar() {
        TextView tvTitle = (TextView) findViewById(R.id.title_name);
        tvTitle.setText("我的红包");
        findViewById(R.id.title_back).setOnClickListener(this);
    }
    private void init() {
        dialog=new ViewDialogUtils(this,R.style.MyDialog);
        listView=(PullToRefreshListView)findViewById(R.id.investment_listView);
        adapter=CreateAdapter();
        listView.setAdapter(adapter);
        mLoadingLayout=(LoadingLayout)findViewById(R.id.investment_loadlayout);
        // The reload text retries with the current page value, so after a failed first load it
        // asks for page 1 again.
        mLoadingLayout.getReloadingTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvestmentList();
            }
        });
        listView.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh through the listener set above.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        MyRedEnvelopeBean bean=listBean.get(position-1);
    }
    /**
     * getCount follows the size of listBean, and getView reads listBean by position directly
     * rather than through getItem.
     */
    @NonNull
    private BaseAdapter CreateAdapter() {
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
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView==null){
                    // A row is inflated only when no recycled view is passed in; a recycled row
                    // keeps its old text and colors, so getView has to set every field it shows.
                    convertView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_my_red_envelopes,null);
                }
                MyRedEnvelopeBean bean=listBean.get(position);
                View layout= ViewHolder.get(convertView, R.id.item_my_red_envelops_layout);
                TextView account= ViewHolder.get(convertView, R.id.item_my_red_envelops_account);
                TextView time= ViewHolder.get(convertView, R.id.item_my_red_envelops_time);
                TextView code= ViewHolder.get(convertView, R.id.item_my_red_envelops_code);
                TextView state= ViewHolder.get(convertView, R.id.item_my_red_envelops_state);
                TextView category_remark= ViewHolder.get(convertView, R.id.item_my_red_envelops_category_remark);
                ImageView state_img=ViewHolder.get(convertView,R.id.item_my_red_envelops_state_img);
                Spannable WordtoSpan_interest;//设置金额的SPAN控制
                // These two are cleared first because the branches below set them only when
                // end_time or serial_id is present; without this, a recycled row would keep the
                // previous envelope's date or number.
                time.setText("");
                category_remark.setText("");
                // Three styles by status name: "未使用" gets a red amount and the zhuce1 or hongbao1
                // background, "已使用" gets a gray amount, red status text and the _guoqi
                // backgrounds, and any other status gets a red amount with the _guoqi backgrounds.
                if("未使用".equals(bean.getStatus_name())){
                    account.setTextColor(getResources().getColor(R.color.red));
                    // The span starts at index 1 so that only the amount, not the ¥ sign, is
                    // resized; for amount "50.00" the string "¥50.00" is sized from index 1 up to
                    // 6.
                    WordtoSpan_interest = conversion("¥"+bean.getAmount(), 1,bean.getAmount().length()+1, 30);
                    account.setText(WordtoSpan_interest);
                    // The "注册红包" category selects the zhuce backgrounds, and every other category
                    // selects the hongbao ones.
                    if("注册红包".equals(bean.getCategory_name())){
                        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhuce1));
                    }else{
                        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.hongbao1));
                    }
                    if(!StringUtils.isEmpty2(bean.getEnd_time())) {
                        // end_time is read as seconds and multiplied by 1000 for Date's
                        // milliseconds; a value that is not a whole number makes Long.parseLong
                        // throw from getView.
                        time.setText("有效日期：" + DateUtils.dateToStr(new Date(Long.parseLong(bean.getEnd_time()) * 1000)));
                    }
                    time.setTextColor(getResources().getColor(R.color.black));
                    // A blank amount_min is shown as "0.00" so the usage line never has a gap.
                    code.setText("使用说明：单次投资满"+(StringUtils.isEmpty2(bean.getAmount_min())?"0.00":bean.getAmount_min())+"元，可使用");
                    code.setTextColor(getResources().getColor(R.color.black));
                    state_img.setVisibility(View.INVISIBLE);
                    state.setTextColor(getResources().getColor(R.color.gray));
                    state.setText(bean.getStatus_name());
                    if(!StringUtils.isEmpty(bean.getSerial_id())) {
                        category_remark.setText("编号：" + bean.getSerial_id());
                        category_remark.setTextColor(getResources().getColor(R.color.black));
                    }
                }else if("已使用".equals(bean.getStatus_name())){
                    account.setTextColor(getResources().getColor(R.color.gray));
                    WordtoSpan_interest = conversion("¥"+bean.getAmount(), 1,bean.getAmount().length()+1, 30);
                    account.setText(WordtoSpan_interest);

                    if("注册红包".equals(bean.getCategory_name())){
                        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhuce_guoqi));
                    }else{
                        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.hongbao_guoqi));
                    }
                    time.setTextColor(getResources().getColor(R.color.gray));
                    if(!StringUtils.isEmpty2(bean.getEnd_time())) {
                        time.setText("有效日期：" + DateUtils.dateToStr(new Date(Long.parseLong(bean.getEnd_time()) * 1000)));
                    }
                    code.setText("使用说明：单次投资满"+(StringUtils.isEmpty2(bean.getAmount_min())?"0.00":bean.getAmount_min())+"元，可使用");
                    code.setTextColor(getResources().getColor(R.color.gray));
                    state_img.setVisibility(View.INVISIBLE);
                    state.setTextColor(getResources().getColor(R.color.red));
                    state.setText(bean.getStatus_name());
                    if(!StringUtils.isEmpty(bean.getSerial_id())) {
                        category_remark.setText("编号：" + bean.getSerial_id());
                        category_remark.setTextColor(getResources().getColor(R.color.gray));
                    }
                }else{
                    account.setTextColor(getResources().getColor(R.color.red));
                    WordtoSpan_interest = conversion("¥"+bean.getAmount(), 1,bean.getAmount().length()+1, 30);
                    account.setText(WordtoSpan_interest);

                    if("注册红包".equals(bean.getCategory_name())){
                        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhuce_guoqi));
                    }else{
                        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.hongbao_guoqi));
                    }
                    time.setTextColor(getResources().getColor(R.color.black));
                    if(!StringUtils.isEmpty2(bean.getEnd_time())) {
                        time.setText("有效日期：" + DateUtils.dateToStr(new Date(Long.parseLong(bean.getEnd_time()) * 1000)));
                    }
                    code.setText("使用说明：单次投资满"+(StringUtils.isEmpty2(bean.getAmount_min())?"0.00":bean.getAmount_min())+"元，可使用");
                    code.setTextColor(getResources().getColor(R.color.black));
                    state_img.setVisibility(View.INVISIBLE);
                    state.setTextColor(getResources().getColor(R.color.gray));
                    state.setText(bean.getStatus_name());
                    if(!StringUtils.isEmpty(bean.getSerial_id())) {
                        category_remark.setText("编号：" + bean.getSerial_id());
                        category_remark.setTextColor(getResources().getColor(R.color.gray));
                    }
                }


                return convertView;
            }

        };
    }
    /**
     * Applies an absolute text size, given in dip and turned into pixels by DataTools.dip2px, to
     * the characters from form up to but not including to; with SPAN_EXCLUSIVE_INCLUSIVE, text
     * inserted at the end of that range would take the same size.
     */
    private Spannable conversion(String str, int form, int to, int fontSize) {
        Spannable WordToSpan = new SpannableString(str);
        WordToSpan.setSpan(new AbsoluteSizeSpan(DataTools.dip2px(this, fontSize)),
                form, to,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return WordToSpan;
    }

    @Override
    public void onClick(View v) {
        // Only title_back is registered to this listener in the code above; the
        // calculator_dialog_false case runs only if that dialog sends its clicks here.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.calculator_dialog_false:
                dialog.Closedialog();
                break;
        }
    }

    /**
     * 获取红包列表
     */
    private void getInvestmentList() {
        // Iterating a TreeMap yields its keys in sorted order, here epage, login_token, page.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("login_token", UserConfig.getInstance().getLoginToken(this));
        map.put("page", page + "");
        map.put("epage", epage + "");
        HttpUtil.post(UrlConstants.REDPACLISTPAGE, map, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Before the first successful reply the loading layout switches to its error
                // state, whose reload text calls this method again; later failures only end the
                // pull gesture.
                if (isFirst)
                    mLoadingLayout.setOnLoadingError(MyRedBagActivity.this,listView);
                listView.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    // When CreateCode.AuthentInfo rejects the reply, the list and the loading
                    // layout are left alone apart from the isFirst step below.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject content = StringUtils.parseContent(response);
                        JSONObject jsonData = content.optJSONObject("data");
                        // optInt keeps the previous total_pages when the key is absent; a missing
                        // data object makes this line throw NullPointerException, which the catch
                        // below absorbs.
                        total_pages = jsonData.optInt("total_pages", total_pages);  //最大页数
                        // Zero pages in a success reply means the account has no envelopes. This
                        // returns early, before the isFirst reset further down, so isFirst stays true.
                        if(total_pages==0 && content.get("result").equals("success")) {
                            ToastUtil.show("没有数据哦");
                            listBean.clear();
                            adapter.notifyDataSetChanged();
                            mLoadingLayout.setOnStopLoading(MyRedBagActivity.this,listView);
                            return;
                        }
                        if (content.get("result").equals("success")) {
                            // Page 1 replaces the list so a pull-down does not append duplicates,
                            // while later pages append after the rows already held.
                            if(page == 1){  //刷新清除数据
                                listBean.clear();
                            }
                            JSONArray jo = jsonData.getJSONArray("items");
                            for (int i = 0; i < jo.length(); i++) {
                                    MyRedEnvelopeBean bean = new MyRedEnvelopeBean();
                                    JSONObject object = (JSONObject) jo.get(i);
                                    // Missing fields fall back to optString and optInt defaults
                                    // instead of throwing, so one incomplete item does not stop
                                    // the loop.
                                    bean.setAmount_min(object.optString("amount_min"));
                                    bean.setAmount(object.optString("amount"));
                                    bean.setAdd_time(object.optString("add_time"));
                                    bean.setEnd_time(object.optString("end_time"));
                                    bean.setCategory_id(object.optString("category_id"));
                                    bean.setCategory_bounty_type(object.optInt("category_bounty_type"));
                                    bean.setCategory_name(object.optString("category_name"));
                                    bean.setId(object.optInt("id"));
                                    bean.setMember_id(object.optInt("member_id"));
                                    bean.setMember_name(object.optString("member_name"));
                                    bean.setQueryType(object.optString("queryType"));
                                    bean.setSerial_id(object.optString("serial_id"));
                                    bean.setStatus(object.optInt("red_status"));
                                    bean.setStatus_name(object.optString("red_status_name"));
                                    bean.setUpd_time(object.optString("upd_time"));
                                    bean.setCategory_remark(object.optString("category_remark"));
                                    listBean.add(bean);
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            // A reply whose result is not success shows the server's description
                            // and leaves listBean unchanged.
                            ToastUtil.show(content.optString("description"));
                        }
                        mLoadingLayout.setOnStopLoading(MyRedBagActivity.this,listView);
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; the isFirst step below still runs, so the
                    // first load still leaves its loading state.
                    e.printStackTrace();
                }
                // Reached by every success reply except the empty-account return above, including
                // rejected and unparsable ones; clearing isFirst here stops later failures from
                // showing the error layout.
                if (isFirst) {
                    mLoadingLayout.setOnStopLoading(MyRedBagActivity.this,listView);
                    isFirst = false;
                }

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                // onFinish ends the pull indicator for success and failure alike; it is also ended
                // in onFailure.
                listView.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });

    }

    /**
     * 下拉刷新
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        updateData();
    }

    /**
     * Setting page to 1 makes the reply's page == 1 check clear the list before it is refilled.
     */
    private void updateData() {
        page = 1;
        getInvestmentList();
    }
    /**
     * 上拉刷新
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The 300 ms delay postpones the page computation and the request; the pull indicator
        // stays visible until onFinish or the else branch below ends it.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page follows from the rows already loaded, so a page whose request
                // failed is asked for again on the next pull-up.
                page = (listBean.size() + epage - 1) / epage + 1;
                // total_pages starts at 0, so before any reply has set it, every pull-up takes the
                // else branch and shows the no-more-data toast.
                if (page <= total_pages) {
                    getInvestmentList();
                } else {
                    ToastUtil.show("没有更多数据");
                    listView.onRefreshComplete();
                }

            }
        }, 300);
    }
}
