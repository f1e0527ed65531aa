/*
 * Robolectric tests of UseRedEnvelopsActivity, opened with a tender amount and a loan id as intent
 * extras. Every test builds the activity through open (or inline), and open waits until the list
 * adapter holds the expected number of rows. tap clicks a row by its data index, and label reads
 * the summary text that the choice produces. The tests cover single selection with the submit
 * result, paging by pull-up, and an error toast when the test calls no AppHarness.login.
 */
package com.ixsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.AppHarness;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixsara.activity.MyRedBagActivityTest.background;
import static com.ixsara.activity.MyRedBagActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseRedEnvelopsActivityTest {

    private UseRedEnvelopsActivity activity;
    private PullToRefreshListView list;

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
    }

    /**
     * rows is the adapter count expected once the first page has loaded. Waiting for it keeps the
     * assertions from running against a list that is still empty.
     */
    private void open(String amount, String loan, final int rows) throws Exception {
        Intent intent = new Intent().putExtra("tendAmount", amount).putExtra("loan_id", loan);
        activity = Robolectric.buildActivity(UseRedEnvelopsActivity.class, intent).setup().get();
        list = (PullToRefreshListView) activity.findViewById(R.id.investment_listView);
        AppHarness.waitFor(() -> rows(list).getCount() == rows);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.use_envelopes_money)).getText().toString();
    }

    /**
     * performItemClick counts the pull-to-refresh list's header views, so the data index is
     * shifted by getHeaderViewsCount. Without the shift, tap(0) would land on a header.
     */
    private void tap(int row) {
        ListView view = list.getRefreshableView();
        view.performItemClick(null, row + view.getHeaderViewsCount(), 0);
    }

    @Test
    public void choosesOneEnvelopeAndReturnsIt() throws Exception {
        AppHarness.login("13800000001", "123456");
        open("1000", "1", 4);

        // With nothing chosen, submit should only raise the toast. The later isFinishing check is
        // the only one that expects the activity to close.
        activity.findViewById(R.id.user_red_envelopes_money_submit).performClick();
        assertEquals("请选择优惠券", ShadowToast.getTextOfLatestToast());

        tap(1);
        assertEquals("使用10.00元红包", label());
        // Tapping row 0 after row 1 moves the choice rather than adding to it. Tapping the chosen
        // row again clears the choice back to the no-envelope label.
        tap(0);
        assertEquals("使用20.00元红包", label());
        // The chosen row and the other rows get different background colours, and row 0's colour
        // after clearing differs again from row 1's unchosen colour.
        assertEquals(0xFFFFD68A, background(rows(list).getView(0, null, list)));
        assertEquals(0xFFFDE8E4, background(rows(list).getView(1, null, list)));
        tap(0);
        assertEquals("不使用红包", label());
        assertEquals(0xFFFFF1D6, background(rows(list).getView(0, null, list)));

        // The result extras come from the fourth row, chosen just before submit.
        tap(3);
        activity.findViewById(R.id.user_red_envelopes_money_submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("10", result.getStringExtra("redBag"));
        assertEquals("8.00元红包", result.getStringExtra("redBag_str"));
    }

    @Test
    public void pullUpLoadsTheNextPage() throws Exception {
        AppHarness.login("13800000001", "123456");
        open("20000", "2", 10);

        MyRedBagActivityTest.pullUpAfterTheLoginLapses(list);
        // Reaching 12 means the pull-up appended a second page of two rows to the first ten
        // instead of replacing them.
        AppHarness.waitFor(() -> rows(list).getCount() == 12);
    }

    @Test
    public void showsTheServersDescriptionOfAnError() throws Exception {
        Intent intent = new Intent().putExtra("tendAmount", "1000").putExtra("loan_id", "1");
        Robolectric.buildActivity(UseRedEnvelopsActivity.class, intent).setup();
        // The toast is polled rather than checked once, because the error text arrives from the
        // request after setup returns.
        AppHarness.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
