/*
 * End-to-end tests for the member's loan screens: the tabbed loan list, cancelling, the repayment
 * periods of a loan, repaying a period, the repayment plan and the payment records. Helpers start
 * activities, follow the intent an activity launched, scroll a pull-to-refresh list to a row and
 * flatten a view tree into text. quiet polls the HTTP client's thread pool until no request has
 * been active for several polls in a row. pullUp calls quiet before each gesture so that the
 * load-more is not mixed up with a load still in flight. Each test seeds or edits the stub
 * server's data, drives the UI, and then waits on row counts, toasts or server state.
 */
package com.ixsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.AppHarness;
import com.ixsara.bean.EventObject;
import com.ixsara.http.HttpUtil;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;

import server.StubServer;

import static com.ixsara.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My loans, cancel, repayment periods, repay, repayment plan and records. */
@RunWith(RobolectricTestRunner.class)
public class MyLoansTest {

    /**
     * Reset before every test; tests add loans and change statuses through its db map and where.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private Activity startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds whichever activity class the last started intent names, passing that intent on so
        // its extras reach the new screen.
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Row i of the list (after its header row), scrolled to as the user does it. */
    private static View row(ListView list, int i) {
        // Position i + 1 skips the single header row; selecting it scrolls that row into view, and
        // idling lets the list lay out.
        list.setSelection(i + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Converts the adapter position to a child index. For example, i = 10 gives position 11;
        // if the first visible position is 5, it returns child 6.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount();
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            // Each text gets a trailing space, which is why expected strings such as the tab
            // titles end in a space.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // Walks the tree depth-first in child order. A view that is neither a TextView nor a
        // ViewGroup adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        float w = view.getWidth();
        // Five touch events at y = 300, 10 ms apart: a down at 90% of the width, moves to 80%, 50%
        // and 10%, then an up at 10%. The tests expect this to move the pager one page to the
        // right.
        float[] xs = {w * .9f, w * .8f, w * .5f, w * .1f, w * .1f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], xs[i], 300, 0));
        }
    }

    /** Waits until no request is under way. */
    private static void quiet() throws Exception {
        final int[] quiet = {0};
        // The counter grows on each poll that finds zero active threads and resets to 0 on any
        // busy poll. The wait ends only after six idle polls in a row, so a request starting
        // between two polls keeps it waiting.
        waitFor(() -> (quiet[0] = ((ThreadPoolExecutor) HttpUtil.getClient().getThreadPool()).getActiveCount() == 0 ? quiet[0] + 1 : 0) > 5);
    }

    /** Once no request is under way: scrolls to the end and pulls up, which loads after 300 ms. */
    private static void pullUp(ListView list) throws Exception {
        quiet();
        // rows - 1 is the last data row, so the list ends up scrolled to its end before the
        // gesture.
        row(list, rows(list) - 1);
        // The pull is applied to the list's parent, the pull-to-refresh view that wraps it.
        AppHarness.pull((View) list.getParent(), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private MyLoanListActivity myLoans() throws Exception {
        AppHarness.login("13800000001", "123456");
        return start(MyLoanListActivity.class, null);
    }

    private static ListView page(MyLoanListActivity activity, int position) {
        // Each pager child holds its own list, all under the same id, so the lookup is scoped to
        // the page at that position.
        return list(((ViewPager) activity.findViewById(R.id.myLoan_viewpager)).getChildAt(position), R.id.myloan_examine_listview);
    }

    private static View tab(MyLoanListActivity activity, int position) {
        return ((ViewGroup) activity.findViewById(R.id.myLoan_indicator)).getChildAt(position);
    }

    @Test
    public void tabsShowEachStatusAndChangeByTapAndSwipe() throws Exception {
        final MyLoanListActivity activity = myLoans();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.myLoan_viewpager);
        // The indicator's five tabs, in pager order; the other tests refer to them by these
        // positions (0 pending through 4 failed).
        assertEquals("待审核 招标中 还款中 已结束 流标 ", text(activity.findViewById(R.id.myLoan_indicator)));
        final ListView pending = page(activity, 0);
        waitFor(() -> rows(pending) == 2);
        assertTrue(text(pager.getChildAt(0)).contains("￥70000.00"));

        tab(activity, 2).performClick();
        assertEquals(2, pager.getCurrentItem());
        final ListView repaying = page(activity, 2);
        waitFor(() -> rows(repaying) == 2);
        assertTrue(text(row(repaying, 0)).contains("购车借款 还款中"));

        // The swipe moves the pager from tab 2 to tab 3 without any click on the indicator.
        swipeLeft(pager);
        assertEquals(3, pager.getCurrentItem());
        final ListView ended = page(activity, 3);
        waitFor(() -> rows(ended) == 1);
        assertTrue(text(row(ended, 0)).contains("已还/应还：￥4120.00 / ￥4120.00"));
    }

    @Test
    public void borrowTabPagesByPageAndEmptyTabToastsNoData() throws Exception {
        // Loan 501 and nine new loans are set to status 2. The test then expects 10 rows before
        // the pull-up and 11 after it.
        server.where("loans", "id", 501).getJSONObject(0).put("status", 2);
        for (int i = 0; i < 9; i++) {
            server.db.getJSONArray("loans").put(new JSONObject().put("id", 600 + i).put("member_id", 1)
                    .put("name", "借款" + i).put("status", 2).put("amount", 1000));
        }
        MyLoanListActivity activity = myLoans();
        tab(activity, 1).performClick();
        final ListView bidding = page(activity, 1);
        waitFor(() -> rows(bidding) == 10);
        pullUp(bidding);
        waitFor(() -> rows(bidding) == 11);
        // Row 10 is the single row added by the second page.
        assertTrue(text(row(bidding, 10)).contains("借款8"));

        tab(activity, 4).performClick();
        waitFor(() -> "没有数据哦".equals(ShadowToast.getTextOfLatestToast()));
        // The empty tab shows zero data rows alongside its no-data toast.
        assertEquals(0, rows(page(activity, 4)));
    }

    @Test
    public void returningToTheListReloadsRepayingAndEndedFromPage1() throws Exception {
        // Nine new loans go to status 3 and ten to status 4. The test expects each of tabs 2 and 3
        // to hold 11 loans: 10 on the first page and 1 more after a pull-up.
        for (int i = 0; i < 19; i++) {
            server.db.getJSONArray("loans").put(new JSONObject().put("id", 700 + i).put("member_id", 1)
                    .put("name", "借款" + i).put("status", i < 9 ? 3 : 4).put("amount", 1000));
        }
        AppHarness.login("13800000001", "123456");
        ActivityController<MyLoanListActivity> controller = Robolectric.buildActivity(MyLoanListActivity.class).setup();
        tab(controller.get(), 2).performClick();
        final ListView repaying = page(controller.get(), 2);
        final ListView ended = page(controller.get(), 3);
        waitFor(() -> rows(repaying) == 10 && rows(ended) == 10);
        pullUp(repaying);
        pullUp(ended);
        waitFor(() -> rows(repaying) == 11 && rows(ended) == 11);

        // Pausing and resuming the list activity reloads both tabs from page 1. quiet waits for
        // those requests, so each tab is back to 10 rows.
        controller.pause().resume();
        quiet();
        assertEquals(10, rows(repaying));
        assertEquals(10, rows(ended));
    }

    @Test
    public void tabsHideTheirListsWhileLoadingAndScreensLeaveEventBusWhenDestroyed() throws Exception {
        AppHarness.login("13800000001", "123456");
        ActivityController<MyLoanListActivity> controller;
        // All five tabs are built and checked while this test holds the server's monitor. The test
        // expects every tab's pull-to-refresh view to still be GONE while its data is loading.
        synchronized (server) {
            controller = Robolectric.buildActivity(MyLoanListActivity.class).setup();
            for (int i = 0; i < 5; i++) {
                assertEquals(View.GONE, ((View) page(controller.get(), i).getParent()).getVisibility());
            }
        }
        ActivityController<MyLoanBorrowDetailActivity> detail = Robolectric.buildActivity(MyLoanBorrowDetailActivity.class,
                new Intent().putExtra("id", "301")).setup();
        quiet();
        // Both screens go through pause, stop and destroy. Afterwards no EventBus subscriber for
        // EventObject may remain.
        controller.pause().stop().destroy();
        detail.pause().stop().destroy();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(EventObject.class));
    }

    @Test
    public void cancelAsksAndCancelsAPendingLoan() throws Exception {
        MyLoanListActivity activity = myLoans();
        final ListView pending = page(activity, 0);
        waitFor(() -> rows(pending) == 2);

        // Pending has only 2 loans, so the pull-up can only raise the no-more-data toast.
        pullUp(pending);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        row(pending, 0).findViewById(R.id.myloan_cancel).performClick();
        // Choosing cancel in the dialog must close it and leave loan 101 at status 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", server.where("loans", "id", 101).getJSONObject(0).getString("status"));

        row(pending, 0).findViewById(R.id.myloan_cancel).performClick();
        assertEquals("确定是否撤销？ ", text(ShadowDialog.getLatestDialog().findViewById(R.id.myloan_dialog_message)));
        // Confirming removes the row and sets loan 101 to -1 on the server. The summary layout
        // then shows the remaining amount.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> rows(pending) == 1);
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", server.where("loans", "id", 101).getJSONObject(0).getString("status"));
        assertTrue(text(activity.findViewById(R.id.myloan_examine_layout)).contains("￥50000.00"));

        // Loan 102's status is changed on the server behind the list's back. Confirming its cancel
        // must then bring the server's refusal toast.
        server.where("loans", "id", 102).getJSONObject(0).put("status", 2);
        row(pending, 0).findViewById(R.id.myloan_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "该借款不能撤销".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void periodsShowPaidOverdueAndLoadMoreOnPullUp() throws Exception {
        AppHarness.login("13800000001", "123456");
        Activity activity = start(MyLoanBorrowDetailActivity.class, new Intent().putExtra("id", "301"));
        final ListView periods = list(activity.getWindow().getDecorView(), R.id.myloan_repayment_plan_listview);
        waitFor(() -> rows(periods) == 10);
        // Row 0 is a paid period: its button shows the paid text and is disabled.
        View paid = row(periods, 0).findViewById(R.id.myloan_repayment_plan_re_button);
        assertEquals("已还款", ((TextView) paid).getText());
        assertFalse(paid.isEnabled());
        TextView overdue = (TextView) row(periods, 3).findViewById(R.id.myloan_borrow_status);
        assertEquals("逾期", overdue.getText());
        // An overdue period's status text is red; row 4 is still unpaid, so its repay button stays
        // enabled.
        assertEquals(activity.getResources().getColor(R.color.red), overdue.getCurrentTextColor());
        assertTrue(row(periods, 4).findViewById(R.id.myloan_repayment_plan_re_button).isEnabled());

        pullUp(periods);
        // The periods list has 12 periods: 10 on the first page and 2 after the pull-up. A further
        // pull-up only toasts that nothing is left.
        waitFor(() -> rows(periods) == 12);
        pullUp(periods);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repayAPeriodMarksItPaidAndMovesTheLoanToEnded() throws Exception {
        MyLoanListActivity activity = myLoans();
        tab(activity, 2).performClick();
        final ListView repaying = page(activity, 2);
        final ListView ended = page(activity, 3);
        waitFor(() -> rows(repaying) == 2);
        pullUp(repaying);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Row 1's detail button opens the loan's periods screen; startNext builds it from the
        // intent the list launched.
        row(repaying, 1).findViewById(R.id.myloan_detail).performClick();
        Activity detail = startNext(activity);
        final ListView periods = list(detail.getWindow().getDecorView(), R.id.myloan_repayment_plan_listview);
        waitFor(() -> rows(periods) == 3);
        pullUp(periods);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // Repaying period 3, the last of 3, finishes the pay screen with a success toast.
        row(periods, 2).findViewById(R.id.myloan_repayment_plan_re_button).performClick();
        final Activity pay = startNext(detail);
        waitFor(() -> text(pay.findViewById(R.id.myloan_details_content)).contains("期数：第3期/共3期"));
        pay.findViewById(R.id.myloan_details_repay).performClick();
        waitFor(pay::isFinishing);
        assertTrue(ShadowToast.showedToast("还款成功"));
        // The period's button becomes disabled, and the loan moves from repaying to ended:
        // repaying goes from 2 to 1 and ended from 1 to 2.
        waitFor(() -> !row(periods, 2).findViewById(R.id.myloan_repayment_plan_re_button).isEnabled() && rows(repaying) == 1 && rows(ended) == 2);
    }

    @Test
    public void repayingAPeriodPaidMeanwhileShowsTheServersDescription() throws Exception {
        AppHarness.login("13800000001", "123456");
        final Activity pay = start(MyLoanRepaymentPlanDetailsActivity.class, new Intent().putExtra("id", "30104"));
        waitFor(() -> text(pay.findViewById(R.id.myloan_details_content)).contains("逾期天数：12天"));
        // The period is marked paid on the server after the pay screen has loaded. The repay
        // request then fails with the server's description, and the screen stays open.
        server.where("periods", "id", 30104).getJSONObject(0).put("status", 1);
        pay.findViewById(R.id.myloan_details_repay).performClick();
        waitFor(() -> "该期已还款".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void planListsComingPeriodsAndOpensTheirDetails() throws Exception {
        AppHarness.login("13800000001", "123456");
        MyLoanRepaymentPlanActivity activity = start(MyLoanRepaymentPlanActivity.class, null);
        final ListView plan = list(activity.getWindow().getDecorView(), R.id.myloan_repayment_plan_listview);
        waitFor(() -> rows(plan) == 10);
        // Row 0 is overdue and row 1 is still due. Row 1's repay button opens the details screen
        // for period id 30203.
        assertTrue(text(row(plan, 0)).contains("购车借款 (第4期/共12期) 状态 逾期"));
        assertTrue(text(row(plan, 1)).contains("经营借款 (第3期/共3期) 状态 待还款"));
        row(plan, 1).findViewById(R.id.myloan_repayment_plan_re_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyLoanRepaymentPlanDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("30203", intent.getStringExtra("id"));
    }

    @Test
    public void paymentsListTheMembersRecords() throws Exception {
        AppHarness.login("13800000001", "123456");
        MyLoanPaymentsActivity activity = start(MyLoanPaymentsActivity.class, null);
        final ListView records = list(activity.getWindow().getDecorView(), R.id.myloan_repayment_plan_listview);
        waitFor(() -> rows(records) == 7);
        // Records show, in this order, the loan name, status, period, principal, interest, amount
        // paid and amount still due.
        assertTrue(text(row(records, 0)).contains("经营借款 已还款 期数 2 已还本金 ￥2000.00 已还利息 ￥80.00 实还金额 ￥2080.00 剩余待还 ￥2080.00"));
    }

    @Test
    public void listsAskForALoginWithoutOne() throws Exception {
        // Without a login, the payment records screen only toasts a request to log in.
        start(MyLoanPaymentsActivity.class, null);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
