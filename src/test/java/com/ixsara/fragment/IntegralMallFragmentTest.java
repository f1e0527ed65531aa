/*
 * Robolectric tests of the goods grid in IntegralMallFragment. The fragment is reached either
 * through MainActivity's mall tab or hosted alone in a bare FragmentActivity with id and name
 * arguments. Both paths end in grid, which waits for the pull-to-refresh grid to exist, keeps it
 * in the grid field for later pulls and returns the inner GridView. waitForCount needs the adapter
 * count and the grid's visibility together. The first test pages up by ten, refreshes back to ten
 * and opens a tapped item; the second test checks one menu's item count.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.ixsara.AppHarness;
import com.ixsara.activity.ExchangeDetailsActivity;
import com.ixsara.activity.MainActivity;
import com.ixsara.pulltorefresh.PullToRefreshGridView;
import com.ixsara.v5yibao.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralMallFragmentTest {

    private FragmentActivity host;
    private PullToRefreshGridView grid;

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
    }

    /** The mall tab of the launcher. */
    private GridView openTheMallTab() throws Exception {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.tab_integral_mall).performClick();
        return grid();
    }

    /** The fragment as another caller would host it, on one menu. */
    private GridView show(String id, String name) throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntegralMallFragment fragment = new IntegralMallFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", name);
        fragment.setArguments(args);
        // The commit only queues the transaction on the main looper, so the fragment's view does
        // not exist when show returns. This is why grid has to wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        return grid();
    }

    private GridView grid() throws Exception {
        AppHarness.waitFor(() -> host.findViewById(R.id.integral_mall_fragment_gridView) != null);
        grid = (PullToRefreshGridView) host.findViewById(R.id.integral_mall_fragment_gridView);
        return grid.getRefreshableView();
    }

    private void waitForCount(final GridView cells, final int count) throws Exception {
        // Checking isShown as well keeps a count from a grid that has been built but is not on
        // screen from passing the wait.
        AppHarness.waitFor(() -> cells.getAdapter().getCount() == count && cells.isShown());
    }

    @Test
    public void gridPagesByTenAndOpensTheTappedGoods() throws Exception {
        GridView cells = openTheMallTab();
        waitForCount(cells, 10);

        // The selection is moved to the last of the ten cells, and the looper is idled, before the
        // pull-up. Idling the looper for 300 ms afterwards lets delayed posts run before the count
        // is awaited.
        cells.setSelection(9);
        shadowOf(host.getMainLooper()).idle();
        AppHarness.pull(grid, false);
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForCount(cells, 12);

        // The count dropping from 12 back to 10 after the pull-down shows that a refresh replaces
        // the loaded pages with the first one.
        cells.setSelection(0);
        shadowOf(host.getMainLooper()).idle();
        AppHarness.pull(grid, true);
        waitForCount(cells, 10);

        // Position 1 is the second cell, and the details screen is expected to receive type_id "2"
        // for it.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ExchangeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("type_id"));
    }

    @Test
    public void aMenuShowsOnlyItsGoods() throws Exception {
        GridView cells = show("2", "生活");
        // Menu id "2" is expected to hold six goods, fewer than one page of ten.
        waitForCount(cells, 6);
    }
}
