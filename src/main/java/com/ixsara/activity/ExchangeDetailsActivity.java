/*
 * Shows one points-mall item, lets the user pick a quantity and up to two attribute values, and
 * submits the exchange. onCreate builds the views and then calls requestDoodsDetailsData. That
 * request's success handler fills the image banner, the attribute tag lists, the prices, the stock
 * and the HTML description, and starts the start-time countdown on the submit button. Pressing the
 * button checks that the needed attributes are chosen and calls requestConvert. When that
 * succeeds, a Runnable opens OrderConfirmActivity with the same id, quantity and attributes.
 * Banner auto-play is shared between a background Timer task and a main-thread Handler through the
 * touch and stop flags.
 */
package com.ixsara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.adapter.MyPagerAdapter;
import com.ixsara.adapter.TagAdapter;
import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.EventObject;
import com.ixsara.bean.GoodInfo;
import com.ixsara.config.UrlConstants;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.util.ImageUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.ixsara.view.AddAndSubView;
import com.ixsara.view.CountDownTimerMall;
import com.ixsara.view.LoadingLayout;
import com.ixsara.view.flowlayout.FlowTagLayout;
import com.ixsara.view.flowlayout.OnTagSelectListener;
import com.example.encryptionpackages.CreateCode;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换详情页面
 */
public class ExchangeDetailsActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PullToRefreshBase.OnRefreshListener<ScrollView> {

    private ImageView exchange_details_imageView;
    private TextView attrText1, attrText2;
    private FlowTagLayout gridView1;
    private FlowTagLayout gridView2;
    private TagAdapter<String> mAdater1, mAdater2;
    private TextView exchange_details_name, title_name;
    //库存
    private TextView integral_mall_stock_num;
    //市场价
    private TextView integral_mall_market_value;
    //兑换方式
    private TextView integral_mall_exchange_method;
    //兑换方式（原价）
    private TextView integral_mall_exchange_method_o;
    //产品详情
    private WebView integral_mall_product_details;
    //  兑换
    private TextView integral_mall_use_exchange;
    //可用积分
    private TextView integral_mall_use_integral;
    private Button bSubmit;
    private RelativeLayout rr_layout;
    private PullToRefreshScrollView mScrollView;
    private LoadingLayout mLoadlayout;
    private ImageView person_center_integral_mall_right1, person_center_integral_mall_right2; // 右边的箭头
    private RelativeLayout attr1Layout, attr2Layout;
    public EditText etAmount;
    private LinearLayout attrLayout;
    private Button btnIncrease, btnDecrease;
    private AddAndSubView addAndSubView;
    Intent intent = new Intent();
    List<TextView> attrView1;
    List<TextView> attrView2;
    /**
     * Item id read from the "type_id" intent extra; it is sent as "id" to both the detail and the
     * convert requests and passed on to OrderConfirmActivity.
     */
    private String type_id;
    private String type;
    private String name;
    private String price;
    private String dPrice;
    private String preview;
    private String stock;
    private String number;
    private String mNum;
    private String coupon_ids;
    private String firstPicture;
    private String exchange_integral;
    private String use_integral;
    /**
     * Both titles start as "" so the length checks in onClick work even before any detail response
     * has arrived; an empty title means that attribute row is hidden and not required.
     */
    private String attr_tit1 = "";
    private String attr_tit2 = "";
    private int integral;
    private boolean isFirst = true;
    private ArrayList<GoodInfo> listBean = new ArrayList<>();
    ArrayList<String> attr1s = new ArrayList<>();
    ArrayList<String> attr2s = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private CountDownTimerMall mCountDownTimerUtils;
    private Timer bannerTimer;
    private BannerTimerTask bannerTimerTask;
    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    private RadioGroup mGroup;
    private Handler mPageHandler;
    private int imageHeight;
    private RelativeLayout viewpager_height;    //ViewPager布局的高度
    private ArrayList<String> mUrls = new ArrayList<>();
    /**
     * One inflated page view per banner image URL; this same list is given to MyPagerAdapter when
     * it is built, and onPageSelected indexes into it.
     */
    private ArrayList<View> mImgs = new ArrayList<>();
    /**
     * Indicator ids, one per image; because each RadioButton gets setId(i), entry i always equals
     * i, so mPoints.get(index) is both a list position and a RadioGroup child id.
     */
    private ArrayList<Integer> mPoints = new ArrayList<>();
    /**
     * Auto-play direction for the Handler: 0 moves forward, -1 moves backward, so the banner
     * bounces between the ends instead of wrapping.
     */
    private int mDircretion = 0;
    private boolean isBannerStop = false;//用于标记 广告是否停止切换
    /**
     * True right after the adapter is set, so the first onPageScrolled (caused by the programmatic
     * setCurrentItem) is not counted as a user touch.
     */
    private boolean isInitView = true;
    private boolean isBannerTouch = false;//banner是否被触摸

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_details);
        // Registration is paired with unregister in onDestroy; it lets onEventMainThread receive
        // EventObject posts while the screen is alive.
        EventBus.getDefault().register(this);
        // Created before the first request because bannerStartPlay only schedules when bannerTimer
        // is non-null; onDestroy cancels it so no further tasks run after the screen is gone.
        bannerTimer = new Timer();
        type_id = getIntent().getStringExtra("type_id");
        // Publishes this instance through the application object, and onDestroy sets it back to
        // null, so it is only reachable while the activity exists.
        MyApplication.getInstance().setExchangeDetailsActivity(this);
        attrView1 = new LinkedList<>();
        attrView2 = new LinkedList<>();
        // Views must be looked up before the request, since every response callback writes into
        // these fields.
        intiView();
        requestDoodsDetailsData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MyApplication.getInstance().setExchangeDetailsActivity(null);
        // Timer.cancel discards all scheduled BannerTimerTask runs; the countdown is cancelled
        // separately because it is not owned by this Timer.
        bannerTimer.cancel();
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
        super.onDestroy();
    }

    /**
     * EventBus calls methods with this name on the main thread; an event whose action is
     * "refreshmall" closes this screen, and any other action or a null event is ignored.
     */
    public void onEventMainThread(EventObject eventObject) {
        if (eventObject != null) {
            if ("refreshmall".equals(eventObject.getAction())) {
                finish();
            }
        }
    }

    /**
     * Looks up every view, sets up the WebView and the pager adapter, and wires the listeners. The
     * quantity field and the two single-choice tag layouts feed amount, strAttr1 and strAttr2,
     * which onClick and requestConvert read later.
     */
    private void intiView() {
        findViewById(R.id.title_back).setOnClickListener(this);//返回
        //兑换
        bSubmit = (Button) findViewById(R.id.integral_mall_button);
        bSubmit.setOnClickListener(this);

        title_name = (TextView) findViewById(R.id.title_name);//标题
        title_name.setText("兑换详情");

        exchange_details_name = (TextView) findViewById(R.id.exchange_details_name);
        //库存
        integral_mall_stock_num = (TextView) findViewById(R.id.integral_mall_stock_num);
        //市场价
        integral_mall_market_value = (TextView) findViewById(R.id.integral_mall_market_value);
        //兑换方式
        integral_mall_exchange_method = (TextView) findViewById(R.id.integral_mall_exchange_method);
        integral_mall_exchange_method_o = (TextView) findViewById(R.id.integral_mall_exchange_method_o);

        //产品详情
        integral_mall_product_details = (WebView) findViewById(R.id.integral_mall_product_details);
        // JavaScript and window opening are enabled because the description HTML loaded later may
        // rely on scripts.
        WebSettings ws = integral_mall_product_details.getSettings();
        ws.setAllowFileAccess(true); //设置可以访问文件
        ws.setJavaScriptEnabled(true); //设置支持Js脚本
        ws.setJavaScriptCanOpenWindowsAutomatically(true); //设置支持通过js打开新的页面
        mPager = (ViewPager) findViewById(R.id.homefragment_viewPager);
        mPagerAdapter = new MyPagerAdapter(mImgs);
        mGroup = (RadioGroup) findViewById(R.id.homefragment_radiogroup);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_exchange_details_scrollView);
        mScrollView.setOnRefreshListener(this);
        mLoadlayout = (LoadingLayout) findViewById(R.id.activity_exchange_details_loadlayout);
        // Tapping the loading layout's reload text repeats the same detail request used at
        // startup.
        mLoadlayout.getReloadingTextView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDoodsDetailsData();
                    }
                });
        //数量的控制
        etAmount = (EditText) findViewById(R.id.integral_mall_product_number);
        // amount is already 1 from its field initializer here, so the field shows "1"; the watcher
        // is attached on the next line, so this first setText does not go through
        // afterTextChanged.
        etAmount.setText(amount + "");
        etAmount.addTextChangedListener(this);
        attrLayout = (LinearLayout) findViewById(R.id.attrLayout);
        attr1Layout = (RelativeLayout) findViewById(R.id.attr1Layout);
        attr2Layout = (RelativeLayout) findViewById(R.id.attr2Layout);
        attrText1 = (TextView) findViewById(R.id.attrText1);
        gridView1 = (FlowTagLayout) findViewById(R.id.attrGrid1);
        gridView2 = (FlowTagLayout) findViewById(R.id.attrGrid2);
        attrText2 = (TextView) findViewById(R.id.attrText2);
        mAdater1 = new TagAdapter<>(this);
        gridView1.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        gridView1.setAdapter(mAdater1);
        gridView1.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Single-check mode is set on both layouts. Whatever the selected labels are, they
                // are joined into one string, and an empty selection resets the value to "".
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i));
                    }
                    strAttr1 = sb.toString();
                } else {
                    strAttr1 = "";
                }
            }
        });
        mAdater2 = new TagAdapter<>(this);
        gridView2.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        gridView2.setAdapter(mAdater2);
        // Same handling as the first layout, but the joined label is stored in strAttr2.
        gridView2.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i));
                    }
                    strAttr2 = sb.toString();
                } else {
                    strAttr2 = "";
                }
            }
        });
    }

    /*
           * 倒计时定时器
           */
    private void initCountDown(int starttime) {
        // starttime is in seconds. Zero or below means the item can be exchanged now: any running
        // countdown is finished and dropped, and the button shows the normal exchange label. A
        // positive value replaces any existing timer with a new one on bSubmit, e.g. 90 gives
        // 90000 ms ticking every 1000 ms.
        if (starttime <= 0) {
            if (mCountDownTimerUtils != null) {
                mCountDownTimerUtils.onFinish();
                mCountDownTimerUtils.cancel();
                mCountDownTimerUtils = null;
            }
            bSubmit.setText(getString(R.string.integral_mall_exchange));
        } else {
            //判断是否已有定时器,有的话就先取消
            if (mCountDownTimerUtils != null) {
                mCountDownTimerUtils.cancel();
                mCountDownTimerUtils = null;
            }
            // The old timer is cancelled first so two countdowns never write to the same button.
            mCountDownTimerUtils = new CountDownTimerMall(bSubmit, starttime * 1000, 1000);
            mCountDownTimerUtils.start();
        }
    }

    /**
     * 积分商城详情接口
     */
    private void requestDoodsDetailsData() {
        // TreeMap keeps the request parameters sorted by key ("id", "login_token") before
        // HttpUtil.post sends them.
        TreeMap<String, String> tree = new TreeMap<String, String>();
        tree.put("login_token", UserConfig.getInstance().getLoginToken(this));
        tree.put("id", type_id);
        // Callbacks: onSuccess fills the screen, onFailure shows a generic error and the error
        // layout, and onFinish always ends the pull-to-refresh spinner.
        HttpUtil.post(UrlConstants.INTEGRAL_MALL_GOODS_GETONE, tree, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body is only processed when CreateCode.AuthentInfo accepts the response;
                    // otherwise nothing on screen changes apart from the loading state below.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject jsonObject = StringUtils.parseContent(response);
                        if (jsonObject.optString("result").contains("success")) {
                            //先清空一下数据
                            if (mGroup != null && mGroup.getChildCount() > 0) {
                                clearBannerState();
                            }
                            ArrayList<String> urls = new ArrayList<>();
                            JSONObject object = jsonObject.optJSONObject("data");
                            // Each entry of "images" is an object whose "imgurl" becomes one
                            // banner page; a missing array clears the banner and initViewPager
                            // then gets an empty list.
                            JSONArray array = object.optJSONArray("images");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    urls.add(((JSONObject) array.get(i)).optString("imgurl"));
                                }
                            } else {
                                clearBannerState();
                            }
                            initViewPager(urls);
                            preview = object.optString("preview");
                            name = object.optString("name");
                            price = object.optString("price");
                            dPrice = object.optString("activity_point");
                            stock = object.optString("stock");
                            // optInt falls back to 0 when "starttime" is missing, which selects
                            // the immediate-exchange branch of initCountDown.
                            initCountDown(object.optInt("starttime", 0));
                            //根据是否存在规格来显示布局
                            attr1Layout.setVisibility(View.GONE);
                            attr2Layout.setVisibility(View.GONE);
                            attr_tit1 = object.optString("attr_tit1");
                            attr_tit2 = object.optString("attr_tit2");
                            if (attr_tit1.length() > 0) {
                                attr1Layout.setVisibility(View.VISIBLE);
                                attrText1.setText(attr_tit1 + "：");
                            }
                            if (attr_tit2.length() > 0) {
                                attr2Layout.setVisibility(View.VISIBLE);
                                attrText2.setText(attr_tit2 + "：");
                            }
                            // The lists are cleared before refilling so repeated refreshes do not
                            // accumulate values; they are then handed to the two tag adapters.
                            attr1s.clear();
                            attr2s.clear();
                            JSONArray arrs1 = object.optJSONArray("attr_value1");
                            JSONArray arrs2 = object.optJSONArray("attr_value2");
                            if (arrs1 != null) {
                                for (int i = 0; i < arrs1.length(); i++) {
                                    attr1s.add(arrs1.getString(i));
                                }
                            }
                            if (arrs2 != null) {
                                for (int i = 0; i < arrs2.length(); i++) {
                                    attr2s.add(arrs2.getString(i));
                                }
                            }
                            mAdater1.onlyAddAll(attr1s);
                            mAdater2.onlyAddAll(attr2s);
                            // The outer attribute block is shown when at least one title exists;
                            // with no titles onClick skips attribute checks entirely.
                            if (attr_tit1.length() > 0 || attr_tit2.length() > 0) {
                                attrLayout.setVisibility(View.VISIBLE);
                            } else {
                                attrLayout.setVisibility(View.GONE);
                            }
                            exchange_details_name.setText(object.optString("name"));
                            integral_mall_stock_num.setText("库存" + object.optString("stock") + "件");
                            // goods_storage is the upper bound that afterTextChanged enforces on
                            // the quantity field.
                            goods_storage = Integer.parseInt(object.optString("stock"));
                            integral_mall_market_value.setText("¥" + object.optString("market_price"));

                            // A non-empty "activity_point" is a discounted price. The original
                            // price is struck through and shown in the second view, and the
                            // discount is shown in the main one. For price "500" and
                            // activity_point "400", "500积分" appears struck out and "400积分" is
                            // shown as the price.
                            if (!TextUtils.isEmpty(dPrice)) {
                                SpannableStringBuilder ssbO = new SpannableStringBuilder(price + "积分");
                                ssbO.setSpan(new StrikethroughSpan(), 0, ssbO.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置删除线
                                integral_mall_exchange_method_o.setText(ssbO);
                                integral_mall_exchange_method_o.setVisibility(View.VISIBLE);
                                integral_mall_exchange_method.setText(dPrice + "积分");
                            } else {
                                integral_mall_exchange_method.setText(price + "积分");
                            }

                            // number is the coupon "count" when a "coupon" object exists and "0"
                            // otherwise.
                            number = object.optJSONObject("coupon") == null ? "0" : object.optJSONObject("coupon").optString("count");

                            // The description is wrapped in a div with a style that limits images
                            // to the view width and stretches tables to full width before it is
                            // loaded into the WebView.
                            mDates = "<style>.content img{max-width:100%;}.content table{width:100%!important;}</style><div class='content'>" + object.optString("description") + "</div>";
                            //产品详情
                            integral_mall_product_details.loadDataWithBaseURL(null, mDates, "text/html", "utf-8", null);
                            //兑换积分
                            exchange_integral = object.optString("credit");
                            //可用积分
                            use_integral = object.optString("user_credit");
                            stock = object.optString("stock");
                        } else {
                            ToastUtil.show(jsonObject.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after any success outcome, including a failed "result" or a JSONException,
                // so the loading overlay is always removed on a 2xx reply.
                mLoadlayout.setOnStopLoading(ExchangeDetailsActivity.this, mScrollView);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                // Called after both success and failure, so the pull-to-refresh header never stays
                // open.
                mScrollView.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Failure switches the loading layout to its error state, whose reload text
                // repeats this request.
                ToastUtil.show(R.string.generic_error);
                mLoadlayout.setOnLoadingError(ExchangeDetailsActivity.this, mScrollView);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /*商品图*/
    private void initViewPager(ArrayList<String> imgs) {

        // Indicator dots are 30x30 pixels with 3-pixel margins; one RadioButton is added per image
        // with id i, and only the first starts checked.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
        params.setMargins(3, 3, 3, 3);
        for (int i = 0; i < imgs.size(); i++) {
            RadioButton item = new RadioButton(this);
            item.setButtonDrawable(R.drawable.btn_radio_holo_light);
            item.setId(i);
            item.setPadding(3, 3, 3, 3);
            if (i == 0) {
                item.setChecked(true);
            }
            mPoints.add(i);
            mGroup.addView(item, params);
        }


        // Pages are built in the same order as the URLs, so page i and indicator i refer to the
        // same image.
        for (int i = 0; i < imgs.size(); i++) {
            mImgs.add(initViewPageItem(imgs.get(i)));
        }

        /**
         * 动态Handler自动切换轮播图
         */
        mPageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int count = mImgs.size();
                    int currentItem = mPager.getCurrentItem();
                    if (mDircretion == 0) {
                        if (currentItem == count - 1) {
                            mDircretion = -1;
                            currentItem--;
                        } else {
                            currentItem++;
                        }
                    } else {
                        if (currentItem == 0) {
                            mDircretion = 0;
                            currentItem++;
                        } else {
                            currentItem--;
                        }
                    }
                    mPager.setCurrentItem(currentItem);
                    if (isBannerStop) {
                        bannerStartPlay();
                        isBannerStop = false;
                    }
                }
            }
        };
        mPager.setAdapter(mPagerAdapter);
        // Reset so the scroll callback fired by the following setCurrentItem is treated as
        // programmatic.
        isInitView = true;

        //设置默认的图片
        int imageSize = mImgs.size();
        if (imageSize > 0) {
            // One or two images start at page 0. More images start far into the range at
            // size*10000, whose remainder is always 0, e.g. 3 images give position 30000 and
            // indicator 30000 % 3 = 0.
            if (imageSize <= 2) {
                mPager.setCurrentItem(0);
                mGroup.check(mPoints.get(0));
            } else {
                int curItem = mImgs.size() * 10000;
                mPager.setCurrentItem(curItem);
                int index = curItem % mImgs.size();
                mGroup.check(mPoints.get(index));
            }
        }
        bannerStartPlay();

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is reduced modulo the image count to pick the indicator, e.g.
                // position 30001 with 3 images checks indicator 1; the size check avoids a
                // division by zero when the banner is empty.
                if (mImgs != null && mImgs.size() > 0) {
                    int index = position % mImgs.size();
                    mGroup.check(mPoints.get(index));
                    mImgs.get(mPoints.get(index)).findViewById(R.id.viewpage_item_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPx) {
                // Only the first scroll after setup is ignored; later scroll callbacks mark the
                // banner as touched, and any state change clears the mark again.
                if (isInitView) {
                    isInitView = false;
                    isBannerTouch = false;
                } else {
                    isBannerTouch = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isBannerTouch = false;
            }
        });
        mPagerAdapter.notifyDataSetChanged();


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field leaves amount at its previous value. A number larger than stock is
        // replaced by the stock value, e.g. stock 5 and input 8 set the text to "5". That setText
        // calls this method again, which stores amount 5.
        if (!s.toString().isEmpty()) {
            amount = Integer.valueOf(s.toString());
            if (amount > goods_storage) {
                etAmount.setText(goods_storage + "");
            }
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-to-refresh shows the loading state and repeats the detail request; onFinish of that
        // request closes the refresh header.
        mLoadlayout.setOnStartLoading(mScrollView);
        requestDoodsDetailsData();
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread. It waits 4 s, then keeps
     * waiting in 4 s steps while the banner is touched. It then asks mPageHandler to advance the
     * page, so the pager is only changed on the Handler's thread.
     */
    class BannerTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mPager != null) {
                //休眠4秒钟 然后，开始切换图片
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // While touched, the task marks the banner as stopped and cancels itself. The
                // Handler sees isBannerStop after its next page change and schedules a fresh task
                // through bannerStartPlay.
                while (isBannerTouch) {
                    try {
                        isBannerStop = true;
                        bannerStopPlay();
                        //如果banner正在被触摸，则暂停4秒，继续等待
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mPageHandler.sendEmptyMessage(0);
            }

        }
    }


    /**
     * 开始定时播放
     */
    public void bannerStartPlay() {
        // Any previous task is cancelled before a new one is scheduled, so only one task drives
        // the banner. The new task first runs after 4000 ms and then every 4000 ms, on top of its
        // own internal 4 s sleep.
        if (bannerTimer != null) {
            if (bannerTimerTask != null) {
                bannerTimerTask.cancel();
            }
            bannerTimerTask = new BannerTimerTask();
            bannerTimer.schedule(bannerTimerTask, 4000, 4000);
        }
    }

    /**
     * 停止定时播放
     */
    public void bannerStopPlay() {
        // Cancelling the task stops its future runs but leaves bannerTimer usable, so
        // bannerStartPlay can schedule a new task later.
        if (bannerTimerTask != null) {
            bannerTimerTask.cancel();
        }
    }

    /**
     * 初始化ViewPager里边的ImageView
     */
    @SuppressLint("InflateParams")
    public View initViewPageItem(String imgUrl) {

        // Inflated without a parent because the pager adapter attaches the view itself. The image
        // height is fixed from the exchange_details_imageview_height dimension, and ImageLoader
        // loads the URL asynchronously with the shared options.
        View view = getLayoutInflater().inflate(R.layout.homepage_fragment_viewpage_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.viewpage_item_img);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = (int) getResources().getDimension(R.dimen.exchange_details_imageview_height);
        imageView.setLayoutParams(lp);
        imageLoader.displayImage(imgUrl, imageView, ImageUtil.getImageOptions());
        return view;
    }

    /**
     * 清除掉Banner里边所有的状态
     */
    private void clearBannerState() {
        // Removes every indicator button and empties the page, indicator and URL lists so
        // initViewPager can rebuild them from the new response.
        mGroup.removeAllViews();
        mImgs.clear();
        mPoints.clear();
        mUrls.clear();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back://返回
                finish();
                break;
            case R.id.integral_mall_button://兑换
                // With two titles, both values must be chosen, and the toast names whichever is
                // missing. For titles "A" and "B" with only A chosen, the toast reads "请选择B". The
                // last test is always true when reached, so both chosen leads to requestConvert.
                if (attr_tit1.length() > 0 && attr_tit2.length() > 0) {
                    if (strAttr1.length() <= 0 && strAttr2.length() <= 0) {
                        ToastUtil.showShortToast("请选择" + attr_tit1 + "和" + attr_tit2);
                    } else if (strAttr1.length() > 0 && strAttr2.length() <= 0) {
                        ToastUtil.showShortToast("请选择" + attr_tit2);
                    } else if (strAttr1.length() <= 0 && strAttr2.length() > 0) {
                        ToastUtil.showShortToast("请选择" + attr_tit1);
                    } else if (strAttr1.length() > 0 && strAttr2.length() > 0) {
                        requestConvert(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent();
                                i.setClass(ExchangeDetailsActivity.this, OrderConfirmActivity.class);
                                i.putExtra("id", type_id);
                                i.putExtra("number", etAmount.getText().toString().trim());
                                i.putExtra("attr_tit1", attr_tit1);
                                i.putExtra("attr_tit2", attr_tit2);
                                i.putExtra("strAttr1", strAttr1);
                                i.putExtra("strAttr2", strAttr2);
                                startActivity(i);
                            }
                        });
                    }
                } else if (attr_tit1.length() > 0 || attr_tit2.length() > 0) {
                    if (strAttr1.length() <= 0 && strAttr2.length() <= 0) {
                        ToastUtil.showShortToast("请选择" + attr_tit1 + attr_tit2);
                    } else {
                        requestConvert(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent();
                                i.setClass(ExchangeDetailsActivity.this, OrderConfirmActivity.class);
                                i.putExtra("id", type_id);
                                i.putExtra("number", etAmount.getText().toString().trim());
                                i.putExtra("attr_tit1", attr_tit1);
                                i.putExtra("attr_tit2", attr_tit2);
                                i.putExtra("strAttr1", strAttr1);
                                i.putExtra("strAttr2", strAttr2);
                                startActivity(i);
                            }
                        });
                    }
                } else if (attr_tit1.length() <= 0 && attr_tit2.length() <= 0) {
                    requestConvert(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent();
                            i.setClass(ExchangeDetailsActivity.this, OrderConfirmActivity.class);
                            i.putExtra("id", type_id);
                            i.putExtra("number", etAmount.getText().toString().trim());
                            i.putExtra("attr_tit1", attr_tit1);
                            i.putExtra("attr_tit2", attr_tit2);
                            i.putExtra("strAttr1", strAttr1);
                            i.putExtra("strAttr2", strAttr2);
                            startActivity(i);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Empties the quantity field; afterTextChanged skips empty text, so amount keeps its last
     * value.
     */
    public void clearStockExchange() {
        etAmount.setText("");

    }

    /**
     * HTML built from the description for the WebView, kept after each detail load.
     */
    private String mDates;
    /**
     * Stock parsed from the detail response; stays 0 until the first successful load.
     */
    private int goods_storage;
    private EditText integral_mall_product_number;
    /**
     * Last quantity parsed from the field; starts at 1, which is the initial text of etAmount.
     */
    public int amount = 1;

    /**
     * Labels chosen in the two tag layouts; "" means nothing is chosen, and onClick checks these
     * lengths against the titles.
     */
    private String strAttr1 = "", strAttr2 = "";

    /**
     * 兑换接口
     */
    public void requestConvert(final Runnable runnable) {
        // Sends the item id, the trimmed quantity text, the two titles and the chosen values.
        // runnable runs only when the reply passes CreateCode.AuthentInfo and its "result"
        // contains "success"; any other result shows the server's description instead.
        TreeMap<String, String> tree = new TreeMap<String, String>();
        tree.put("login_token", UserConfig.getInstance().getLoginToken(this));
        tree.put("id", type_id);
        tree.put("number", etAmount.getText().toString().trim());
        // The exchange type is always sent as "1" from this screen.
        tree.put("type", "1");
        tree.put("attr_tit1", attr_tit1);
        tree.put("attr_tit2", attr_tit2);
        tree.put("attr_value1", strAttr1);
        tree.put("attr_value2", strAttr2);
        HttpUtil.post(UrlConstants.INTEGRAL_MALL_GOODS_CONVERT, tree, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The progress dialog opened here is closed in onFinish, which runs after both
                // success and failure.
                showProgressDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject jsonObject = StringUtils.parseContent(response);
                        if (jsonObject.optString("result").contains("success")) {
                            // The caller's Runnable opens OrderConfirmActivity, so the order
                            // screen only appears after the server accepts the exchange.
                            runnable.run();
                        } else {
                            ToastUtil.show(jsonObject.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }


            @Override
            public void onFinish() {
                hideProgressDialog();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Network or parse failure shows only a generic error; the screen stays as it was
                // and the user can press the button again.
                ToastUtil.show(R.string.generic_error);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }
}
