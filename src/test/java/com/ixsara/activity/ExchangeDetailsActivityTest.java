/*
 * Tests the points-mall goods detail screen after logging in the seeded member, who starts with
 * 5000 points. Each test opens the screen for one goods id and waits until the goods name has been
 * filled from the server. It then drives the exchange button, the attribute tag grids, the
 * quantity field, the image pager or pull-to-refresh. A successful exchange is checked by the next
 * started activity and by the points and stock read back from the server's tables. tearDown
 * destroys the screen unless the test already did.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsara.AppHarness;
import com.ixsara.view.flowlayout.FlowTagLayout;
import com.ixsara.v5yibao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

import de.greenrobot.event.EventBus;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExchangeDetailsActivityTest {

    private StubServer server;
    private ActivityController<ExchangeDetailsActivity> controller;
    private ExchangeDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        // Logging in before the screen opens makes exchanges run as the member whose points are
        // read back.
        AppHarness.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // A test that already destroyed its controller is left alone, so destroy is never called
        // twice.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private void open(String id) throws Exception {
        controller = Robolectric.buildActivity(ExchangeDetailsActivity.class, new Intent().putExtra("type_id", id)).setup();
        activity = controller.get();
        // A filled name shows that the details response has been applied to the views.
        AppHarness.waitFor(() -> text(R.id.exchange_details_name).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void exchange(final String toast) throws Exception {
        activity.findViewById(R.id.integral_mall_button).performClick();
        // A null toast means success is expected, so the wait is for a started activity instead.
        // peek leaves that intent for the test to read.
        AppHarness.waitFor(() -> toast == null ? shadowOf(activity).peekNextStartedActivity() != null
                : toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int points() throws Exception {
        return server.where("members", "phone", "13800000001").getJSONObject(0).getInt("points");
    }

    @Test
    public void detailsShowAndAnExchangeOpensTheOrder() throws Exception {
        open("1");
        // Seed goods 1 has stock 5. The old price text carries exactly one strike-through span.
        // The description HTML is wrapped in CSS that keeps images and tables within the width.
        assertEquals("库存5件", text(R.id.integral_mall_stock_num));
        assertEquals("¥199.00", text(R.id.integral_mall_market_value));
        assertEquals("980积分", text(R.id.integral_mall_exchange_method));
        Spanned old = (Spanned) ((TextView) activity.findViewById(R.id.integral_mall_exchange_method_o)).getText();
        assertEquals("1200积分", old.toString());
        assertEquals(1, old.getSpans(0, old.length(), StrikethroughSpan.class).length);
        String html = shadowOf((android.webkit.WebView) activity.findViewById(R.id.integral_mall_product_details))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("便携蓝牙音箱"));
        assertTrue(html.contains("img{max-width:100%;}.content table{width:100%!important;}"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.homefragment_viewPager);
        RadioGroup dots = (RadioGroup) activity.findViewById(R.id.homefragment_radiogroup);
        assertEquals(3, dots.getChildCount());
        // The pager starts at item 30000. One right-to-left swipe moves it to 30001 and checks the
        // dot whose id is 1; goods 1 has three dots.
        assertEquals(30000, pager.getCurrentItem());
        swipe(pager);
        assertEquals(30001, pager.getCurrentItem());
        assertEquals(1, dots.getCheckedRadioButtonId());

        FlowTagLayout colours = (FlowTagLayout) activity.findViewById(R.id.attrGrid1);
        assertEquals(2, colours.getChildCount());
        colours.getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.integral_mall_product_number)).setText("2");
        // Two items at 980 points each: 5000 - 1960 = 3040 points remain and stock falls from 5 to
        // 3. Both changes are already on the server when the order screen is started.
        exchange(null);

        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(5000 - 2 * 980, points());
        JSONObject goods = server.where("goods", "id", "1").getJSONObject(0);
        assertEquals(3, goods.getInt("stock"));
        // The order screen shows the chosen quantity and colour from the intent. Its OK button
        // finishes both the order screen and the detail screen.
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get();
        assertEquals("兑换数量：2", ((TextView) confirm.findViewById(R.id.order_confirm_number)).getText().toString());
        assertEquals("颜色：白色", ((TextView) confirm.findViewById(R.id.order_confirm_attr1)).getText().toString());
        confirm.findViewById(R.id.order_confirm_ok).performClick();
        assertTrue(confirm.isFinishing());
        assertTrue(activity.isFinishing());
    }

    private void swipe(View view) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The drag goes from near the right edge to x = 10 at a fixed y, which is a leftward
        // swipe; getWidth() / 2 is integer division.
        float[] xs = {view.getWidth() - 10, view.getWidth() / 2, 10, 10};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], xs[i], 50, 0));
        }
    }

    @Test
    public void missingAttributesAreNamedQuantityIsCappedAndRefreshKeepsOneSetOfTags() throws Exception {
        open("2");
        // Goods 2 has two attributes. With neither chosen, the toast names both; after the first
        // tag of the second grid is chosen, only the first attribute is named.
        exchange("请选择颜色和容量");
        ((FlowTagLayout) activity.findViewById(R.id.attrGrid2)).getChildAt(0).performClick();
        exchange("请选择颜色");

        EditText amount = (EditText) activity.findViewById(R.id.integral_mall_product_number);
        // Typing 99 is replaced at once by 20, the cap for this goods.
        amount.setText("99");
        assertEquals("20", amount.getText().toString());

        // Pulling down at the top reloads the details. Once the loading layout hides, each grid
        // still has 2 tags rather than a doubled set.
        AppHarness.pull(activity.findViewById(R.id.activity_exchange_details_scrollView), true);
        AppHarness.waitFor(() -> !activity.findViewById(R.id.activity_exchange_details_loadlayout).isShown());
        assertEquals(2, ((FlowTagLayout) activity.findViewById(R.id.attrGrid1)).getChildCount());
        assertEquals(2, ((FlowTagLayout) activity.findViewById(R.id.attrGrid2)).getChildCount());
    }

    @Test
    public void theButtonCountsDownThenOpensTheExchange() throws Exception {
        open("3");
        Button button = (Button) activity.findViewById(R.id.integral_mall_button);
        // Goods 3 opens with a countdown of about an hour. The text may already have ticked below
        // 01:00:00 when read, and the button does not take taps yet.
        assertTrue(button.getText().toString().matches("00:59:5\\d|01:00:00"));
        assertFalse(button.isClickable());

        // Advancing the looper by 3601 seconds runs the countdown past zero, which turns the
        // button into the exchange button.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3601));
        assertEquals("立即兑换", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void aTapBeforeTheDetailsArriveIsAnsweredByTheServerAndTheQuantityClears() throws Exception {
        // The server object's lock is held around setup and the tap. The test relies on this so
        // that the tap comes before the details response is applied.
        synchronized (server) {
            controller = Robolectric.buildActivity(ExchangeDetailsActivity.class, new Intent().putExtra("type_id", "1")).setup();
            activity = controller.get();
            activity.findViewById(R.id.integral_mall_button).performClick();
        }
        // The colour prompt comes back from the exchange request, and no points are taken.
        // clearStockExchange then empties the quantity field.
        AppHarness.waitFor(() -> "请选择颜色".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5000, points());
        activity.clearStockExchange();
        assertEquals("", text(R.id.integral_mall_product_number));
    }

    @Test
    public void aGoodsWithOnlyASecondAttributeIsExchanged() throws Exception {
        // Goods 6 is given only a second attribute here. The prompt names just that attribute, the
        // chosen tag reaches the order as strAttr2, and one item costs 200 points.
        server.where("goods", "id", "6").getJSONObject(0).put("attr_tit2", "长度").put("attr_value2", new JSONArray("['1米','2米']"));
        open("6");
        exchange("请选择长度");
        ((FlowTagLayout) activity.findViewById(R.id.attrGrid2)).getChildAt(1).performClick();
        exchange(null);
        assertEquals("2米", shadowOf(activity).getNextStartedActivity().getStringExtra("strAttr2"));
        assertEquals(5000 - 200, points());
    }

    @Test
    public void leavingThePageReleasesItsSubscriptionAndTimer() throws Exception {
        // Threads alive before the screen opened are ignored. Any new Timer thread must end within
        // 5 seconds of destroy.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open("1");
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void aRefusedExchangeToastsTheServersDescription() throws Exception {
        // Goods 4 is refused with the server's message: no order screen is started and the member
        // keeps all 5000 points.
        open("4");
        exchange("积分不足");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(5000, points());
    }
}
