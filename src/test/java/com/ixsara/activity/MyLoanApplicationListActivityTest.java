/*
 * Robolectric tests for the loan application list and its details screen, run against the stub
 * backend. The helpers find the pull-to-refresh list, count its data rows and perform a pull-up at
 * the end of the list. The tests edit the server's db map between gestures to make loads succeed,
 * fail or come back empty, then use AppHarness.waitFor to wait for the screen to catch up. They
 * cover paging, pull-up failures, an empty result, a failed first load with reload, and the
 * personal and enterprise detail layouts.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.AppHarness;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;
import com.ixsara.view.LoadingLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLoanApplicationListActivityTest {

    /**
     * Fetched anew before each test; tests change what the screens receive by editing its db map
     * and the records returned by where.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
    }

    private static ListView list(MyLoanApplicationListActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.myloan_application_listview)).getRefreshableView();
    }

    private static int rows(MyLoanApplicationListActivity activity) {
        ListView list = list(activity);
        // Subtracts the header views so the refresh header is not counted as an application row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void pullUpAtTheEnd(MyLoanApplicationListActivity activity) {
        // Selecting the last position puts the list at its end, so the pull-up acts as a
        // load-more. Idling the main looper lets the layout settle first, and the 300 ms idle
        // afterwards lets the delayed load start.
        list(activity).setSelection(list(activity).getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.pull(activity.findViewById(R.id.myloan_application_listview), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void pagesThroughTheMembersApplications() throws Exception {
        AppHarness.login("13800000001", "123456");
        final MyLoanApplicationListActivity activity = Robolectric.buildActivity(MyLoanApplicationListActivity.class).setup().get();
        AppHarness.waitFor(() -> rows(activity) == 10);

        Object applications = server.db.get("applications");
        // Putting a string where the array belongs makes the next page request fail; the original
        // array is kept so it can be put back.
        server.db.put("applications", "broken");
        pullUpAtTheEnd(activity);
        final ViewGroup refresh = (ViewGroup) activity.findViewById(R.id.myloan_application_listview);
        // The failed load shows up as the last child of the pull-to-refresh view no longer being
        // shown.
        AppHarness.waitFor(() -> !refresh.getChildAt(refresh.getChildCount() - 1).isShown());
        server.db.put("applications", applications);
        pullUpAtTheEnd(activity);
        // With the data restored, the same pull-up now loads the second page: 10 rows plus 2 gives
        // 12.
        AppHarness.waitFor(() -> rows(activity) == 12);
        pullUpAtTheEnd(activity);
        // With all 12 rows loaded, one more pull-up only raises the no-more-data toast.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        list(activity).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling with true from the top reloads from the first page, so the count drops back from
        // 12 to 10.
        AppHarness.pull(activity.findViewById(R.id.myloan_application_listview), true);
        AppHarness.waitFor(() -> rows(activity) == 10);

        server.db.put("applications", new JSONArray());
        AppHarness.pull(refresh, true);
        // After a refresh that returns an empty array, the list holds only its header views.
        AppHarness.waitFor(() -> list(activity).getCount() == list(activity).getHeaderViewsCount());
    }

    @Test
    public void noApplicationsToastsNoData() throws Exception {
        AppHarness.login("13800000003", "123456");
        Robolectric.buildActivity(MyLoanApplicationListActivity.class).setup();
        // This member has no applications, so the first load ends in the no-data toast.
        AppHarness.waitFor(() -> "没有数据哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorAndReloadRetries() throws Exception {
        AppHarness.login("13800000001", "123456");
        Object applications = server.db.get("applications");
        // Broken before the activity is built, so the very first load is the one that fails.
        server.db.put("applications", "broken");
        final MyLoanApplicationListActivity activity = Robolectric.buildActivity(MyLoanApplicationListActivity.class).setup().get();
        final LoadingLayout loading = (LoadingLayout) activity.findViewById(R.id.myloan_application_loadlayout);
        AppHarness.waitFor(() -> loading.getReloadingTextView().isShown());

        server.db.put("applications", applications);
        // The reload text both shows the failure and acts as the retry control.
        loading.getReloadingTextView().performClick();
        AppHarness.waitFor(() -> rows(activity) == 10);
        // After a successful retry the loading layout is hidden completely, not just made
        // transparent.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void detailsShowThePersonalOrEnterpriseLayout() throws Exception {
        AppHarness.login("13800000001", "123456");
        final MyLoanApplicationListActivity listActivity = Robolectric.buildActivity(MyLoanApplicationListActivity.class).setup().get();
        AppHarness.waitFor(() -> rows(listActivity) == 10);
        // The list is at its top, so child 0 is the header and child 1 is the first application
        // row.
        list(listActivity).getChildAt(1).findViewById(R.id.myloan_application_item_details).performClick();
        Intent personal = shadowOf(listActivity).getNextStartedActivity();
        assertEquals("12", personal.getStringExtra("id"));

        final MyLoanApplicationListDeatilsActivity details = Robolectric.buildActivity(MyLoanApplicationListDeatilsActivity.class, personal).setup().get();
        AppHarness.waitFor(() -> text(details, R.id.myloan_application_details_type_name).equals("个人借款"));
        assertEquals(View.GONE, details.findViewById(R.id.layoutQY).getVisibility());
        assertEquals("借款人姓名", text(details, R.id.myloan_application_details_memebername_textView));
        assertEquals("资料不全，请补充营业执照", text(details, R.id.myloan_application_details_remark));

        final MyLoanApplicationListDeatilsActivity enterprise;
        // The enterprise screen is built and its hidden scroll view is checked while this test
        // holds the server's monitor. The test expects the details still to be loading at that
        // point.
        synchronized (server) {
            enterprise = Robolectric.buildActivity(MyLoanApplicationListDeatilsActivity.class,
                    new Intent().putExtra("id", "11")).setup().get();
            assertEquals(View.GONE, enterprise.findViewById(R.id.myloan_application_details_scrollview).getVisibility());
        }
        AppHarness.waitFor(() -> text(enterprise, R.id.myloan_application_details_type_name).equals("企业借款"));
        assertEquals(View.VISIBLE, enterprise.findViewById(R.id.layoutQY).getVisibility());
        assertEquals("法人姓名", text(enterprise, R.id.myloan_application_details_memebername_textView));
        assertEquals("杭州明远贸易有限公司", text(enterprise, R.id.myloan_application_details_companyname_name));
        assertEquals("", text(enterprise, R.id.myloan_application_details_remark));

        // The object returned by where is edited in place, and the refreshed screen is expected to
        // show the new status.
        JSONObject eleven = server.where("applications", "id", 11).getJSONObject(0);
        eleven.put("status_name", "审核未通过");
        AppHarness.pull(enterprise.findViewById(R.id.myloan_application_details_scrollview), true);
        AppHarness.waitFor(() -> text(enterprise, R.id.myloan_application_details_status).equals("审核未通过"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
