/*
 * Robolectric tests for the member's red envelope list, run against the stub backend. The helpers
 * unwrap the adapter behind the header view, read row texts and the first pixel of a row's
 * background, and scroll the list to either end within a bounded number of steps. The tests check
 * each envelope's fields and status colours, and paging, including a pull-up refused after the
 * login lapses. They also check that a recycled row takes its status's colours, and the toast for
 * a member without envelopes.
 */
package com.ixsara.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyRedBagActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
    }

    static ListAdapter rows(PullToRefreshListView list) {
        // Unwraps the header-view adapter, so counts and positions refer to envelope rows only.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row) {
        // Reads the top-left pixel of the row's bitmap background as ARGB; the status colours are
        // compared through this pixel.
        return ((BitmapDrawable) row.findViewById(R.id.item_my_red_envelops_layout).getBackground()).getBitmap().getPixel(0, 0);
    }

    /** Scrolls the list to its top (-1) or bottom (1). */
    static void scrollToEnd(PullToRefreshListView list, int direction) {
        ListView view = list.getRefreshableView();
        // Stops once the list cannot scroll further, or after 20 steps of 1000 px. Each step idles
        // the main looper for 20 ms so the list can lay out.
        for (int i = 0; i < 20 && view.canScrollVertically(direction); i++) {
            view.scrollListBy(direction * 1000);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Scrolls to the last row, pulls up and lets the 300 ms delay pass. */
    static void pullUp(PullToRefreshListView list) {
        scrollToEnd(list, 1);
        AppHarness.pull(list, false);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void listsTheMembersEnvelopesPageByPage() throws Exception {
        AppHarness.login("13800000001", "123456");
        MyRedBagActivity activity = Robolectric.buildActivity(MyRedBagActivity.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.investment_listView);
        AppHarness.waitFor(() -> rows(list).getCount() == 10);

        View row = rows(list).getView(0, null, list);
        assertEquals("¥20.00", text(row, R.id.item_my_red_envelops_account));
        assertEquals("有效日期：2030-01-01", text(row, R.id.item_my_red_envelops_time));
        assertEquals("使用说明：单次投资满100.00元，可使用", text(row, R.id.item_my_red_envelops_code));
        assertEquals("编号：HB100001", text(row, R.id.item_my_red_envelops_category_remark));
        assertEquals("未使用", text(row, R.id.item_my_red_envelops_state));
        // The unused envelope's background pixel differs from that of row 1, checked below.
        assertEquals(0xFFFFF1D6, background(row));
        assertEquals("已使用", text(rows(list).getView(2, null, list), R.id.item_my_red_envelops_state));
        assertEquals("已过期", text(rows(list).getView(3, null, list), R.id.item_my_red_envelops_state));
        assertEquals(0xFFFDE8E4, background(rows(list).getView(1, null, list)));

        // The refused pull-up is followed by a successful one, which brings the count from 10 to
        // 15.
        pullUpAfterTheLoginLapses(list);
        AppHarness.waitFor(() -> rows(list).getCount() == 15);
        pullUp(list);
        // This screen's no-more-data toast text differs from the loan screens' wording.
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        // Back at the top, a pull with true reloads the first page, so the count drops from 15 to
        // 10.
        scrollToEnd(list, -1);
        AppHarness.pull(list, true);
        AppHarness.waitFor(() -> rows(list).getCount() == 10);
    }

    @Test
    public void aRecycledRowTakesTheColoursOfItsOwnStatus() throws Exception {
        AppHarness.login("13800000001", "123456");
        MyRedBagActivity activity = Robolectric.buildActivity(MyRedBagActivity.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.investment_listView);
        AppHarness.waitFor(() -> rows(list).getCount() == 10);

        View used = rows(list).getView(2, null, list);
        // Row 2's view is passed back in as the convert view for row 0. The unused row must still
        // show black text, not colours carried over from the used row.
        View unused = rows(list).getView(0, used, list);
        int black = activity.getResources().getColor(R.color.black);
        assertEquals(black, ((TextView) unused.findViewById(R.id.item_my_red_envelops_time)).getCurrentTextColor());
        assertEquals(black, ((TextView) unused.findViewById(R.id.item_my_red_envelops_code)).getCurrentTextColor());
        // The same check for an expired row, built from a fresh row-2 view.
        View expired = rows(list).getView(3, rows(list).getView(2, null, list), list);
        assertEquals(black, ((TextView) expired.findViewById(R.id.item_my_red_envelops_code)).getCurrentTextColor());
    }

    /** The server forgets the login, a pull-up is refused, and after logging in again it loads. */
    static void pullUpAfterTheLoginLapses(PullToRefreshListView list) throws Exception {
        AppHarness.server();
        pullUp(list);
        AppHarness.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Clears recorded toasts so the later checks only see toasts raised after logging in
        // again.
        ShadowToast.reset();
        AppHarness.login("13800000001", "123456");
        pullUp(list);
    }

    @Test
    public void aMemberWithoutEnvelopesIsToldSo() throws Exception {
        // This member has no envelopes, so the first load ends in the no-data toast.
        AppHarness.login("13800000002", "123456");
        Robolectric.buildActivity(MyRedBagActivity.class).setup();
        AppHarness.waitFor(() -> "没有数据哦".equals(ShadowToast.getTextOfLatestToast()));
    }
}
