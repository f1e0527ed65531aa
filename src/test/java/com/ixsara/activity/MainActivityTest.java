/*
 * Tests the main screen's tabs and its two loan forms against the server. The borrow tab is a
 * single-page application with popup pickers and local checks. The apply tab's step one sends an
 * SMS code and hands a BorrowInfo to BorrowActivity. tap clears toasts and dialogs, clicks, then
 * waits for the first answer among a toast, the success dialog or a started activity, and returns
 * the toast text or null. Logins go through AppHarness.login before or while the main screen is
 * open, and the screen is checked to react to them.
 */
package com.ixsara.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.AppHarness;
import com.ixsara.bean.BorrowInfo;
import com.ixsara.fragment.BorrowFragment;
import com.ixsara.fragment.BorrowFragment1;
import com.ixsara.fragment.BorrowFragment2New;
import com.ixsara.v5yibao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
    }

    private void open() {
        // Each test builds a fresh controller; destroy is called only where a test checks what it
        // releases.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Fragment fragment(Class<?> type) {
        // Fragments are looked up by their class name as the tag.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private View fragmentView(Class<?> type) {
        return fragment(type).getView();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String startedClass() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private String tap(int id) throws Exception {
        ShadowToast.reset();
        ShadowDialog.reset();
        activity.findViewById(id).performClick();
        // Any one of the three outcomes ends the wait. A toast text of null therefore means the
        // dialog or a new screen answered the click.
        AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null || successDialog() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private Dialog successDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog containing tv_01 counts, so any other dialog the screen shows is not taken
        // for the success dialog.
        return dialog != null && dialog.findViewById(R.id.tv_01) != null ? dialog : null;
    }

    private void pick(int anchor, int item) {
        activity.findViewById(anchor).performClick();
        // The anchor opens a popup whose content holds listPopup. populateItems makes the ListView
        // create its rows, so getChildAt(item) returns a real row for the click.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listPopup);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(item), item, item);
    }

    private void login(String phone) throws Exception {
        ShadowToast.reset();
        AppHarness.login(phone, "123456");
    }

    @Test
    public void tabsSwitchBetweenTheBorrowTabAndStepOneKeepingEach() throws Exception {
        open();
        // The borrow tab is the one shown first.
        assertTrue(activity.findViewById(R.id.btn_borrow_submit).isShown());
        activity.findViewById(R.id.tab_borrow_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.et_borrow_name, "张三");
        View stepOne = fragmentView(BorrowFragment1.class);
        // Switching tabs sets the other fragment's view to GONE rather than replacing it. Step
        // one's view and the typed name therefore survive a round trip, checked below by identity
        // and text.
        assertEquals(View.GONE, fragmentView(BorrowFragment.class).getVisibility());

        activity.findViewById(R.id.tab_borrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragmentView(BorrowFragment.class).isShown());
        assertEquals(View.GONE, stepOne.getVisibility());
        activity.findViewById(R.id.tab_borrow_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(stepOne, fragmentView(BorrowFragment1.class));
        assertEquals("张三", ((TextView) activity.findViewById(R.id.et_borrow_name)).getText().toString());

        // The fragments are collected before destroy, and each must be off the bus afterwards.
        Object[] subscribers = {fragment(BorrowFragment.class), fragment(BorrowFragment1.class), fragment(BorrowFragment2New.class)};
        controller.destroy();
        for (Object subscriber : subscribers) {
            assertFalse(EventBus.getDefault().isRegistered(subscriber));
        }
    }

    @Test
    public void borrowTabPromptsLoginAndAfterTheLoginEventOpensTheRecords() throws Exception {
        open();
        View records = activity.findViewById(R.id.record_tv);
        // A guest sees no records entry, and the not-logged-in layout opens the login screen.
        // After a login the layout hides, and records opens the loan application list.
        assertEquals(View.GONE, records.getVisibility());
        activity.findViewById(R.id.myfragment_no_login_layout).performClick();
        assertEquals(BeforeLoginActivity.class.getName(), startedClass());

        login("13800000001");
        assertEquals(View.GONE, activity.findViewById(R.id.myfragment_no_login_layout).getVisibility());
        records.performClick();
        assertEquals(MyLoanApplicationListActivity.class.getName(), startedClass());
    }

    @Test
    public void guestAppliesForAnEnterpriseLoanPastTheChecksAndSeesTheSuccessDialog() throws Exception {
        open();
        // With nothing filled in, the first check reached is the loan type.
        assertEquals("请选择借款类型", tap(R.id.btn_borrow_submit));
        pick(R.id.tvType, 1);
        // Type position 1 shows the company layout and relabels the name field as the legal
        // person's name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutQY).getVisibility());
        assertEquals("法人姓名", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        type(R.id.editName, "张三");
        type(R.id.editPhone, "13912345678");
        type(R.id.editMoney, "120");
        // 120 is not a multiple of 50. 37 months exceeds the 36-month limit, while 36 passes.
        assertEquals("借款金额不是50的倍数", tap(R.id.btn_borrow_submit));
        type(R.id.editMoney, "10000");
        type(R.id.editTime, "37");
        assertEquals("借款期限不能大于36个月", tap(R.id.btn_borrow_submit));
        type(R.id.editTime, "36");
        pick(R.id.imgUseR, 2);
        assertEquals("请输入企业名称", tap(R.id.btn_borrow_submit));

        type(R.id.editQY, "某某公司");
        // A null toast here means the success dialog answered. The saved row has member_id 0
        // because no one is logged in, and the form fields are cleared.
        assertEquals(null, tap(R.id.btn_borrow_submit));
        JSONObject saved = latestApplication();
        assertEquals("企业借款 流动资金 某某公司 张三 0", saved.getString("type") + " " + saved.getString("name") + " "
                + saved.getString("company") + " " + saved.getString("member_name") + " " + saved.getInt("member_id"));
        assertEquals("", ((TextView) activity.findViewById(R.id.editName)).getText().toString());
        Dialog dialog = successDialog();
        // The phone link starts an ACTION_CALL intent. Closing the dialog as a guest dismisses it
        // and opens no screen.
        dialog.findViewById(R.id.dialogPhone).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.tv_01).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void memberMustBeApprovedAndHaveAPaymentAccountBeforeApplying() throws Exception {
        login("13800000002");
        open();
        assertEquals("请先完成实名认证", tap(R.id.btn_borrow_submit));
        // Logging in another member while the screen is open makes the next tap run as that
        // member.
        login("13800000003");
        assertEquals("请先开通第三方支付账户", tap(R.id.btn_borrow_submit));
        // Neither refused tap adds an application row; the table still holds the 13 rows checked
        // here.
        assertEquals(13, server.db.getJSONArray("applications").length());

        login("13800000001");
        pick(R.id.tvType, 0);
        pick(R.id.tvUse, 0);
        type(R.id.editName, "张三");
        type(R.id.editPhone, "13912345678");
        type(R.id.editMoney, "5000");
        type(R.id.editTime, "6");
        assertEquals(null, tap(R.id.btn_borrow_submit));
        assertEquals(1, latestApplication().getInt("member_id"));
        // For a logged-in member, closing the success dialog opens the loan application list.
        successDialog().findViewById(R.id.tv_01).performClick();
        assertEquals(MyLoanApplicationListActivity.class.getName(), startedClass());
    }

    @Test
    public void stepOneChecksSendsTheCodeWithACountdownAndGoesOn() throws Exception {
        open();
        activity.findViewById(R.id.tab_borrow_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.et_borrow_name, "Zhang");
        // A name that fails the format check is rejected first. With a short phone, the next
        // button asks for the code, while the send button rejects the phone itself.
        assertEquals("姓名输入格式错误", tap(R.id.btn_borrow_next));
        type(R.id.et_borrow_name, "张三");
        type(R.id.et_borrow_phone, "139123");
        assertEquals("请输入手机验证码", tap(R.id.btn_borrow_next));
        assertEquals("请输入正确的手机号", tap(R.id.btn_send_phone_code));

        type(R.id.et_borrow_phone, "13912345678");
        assertEquals("发送成功", tap(R.id.btn_send_phone_code));
        TextView sendCode = (TextView) activity.findViewById(R.id.btn_send_phone_code);
        // After a successful send the button shows a 60-second countdown and is disabled. The
        // server has stored the code row for this phone.
        assertEquals("60秒后重发 false", sendCode.getText() + " " + sendCode.isEnabled());
        assertEquals("13912345678", server.db.getJSONArray("sms_codes").getJSONObject(0).getString("phone"));
        // 61 seconds of looper time let the countdown finish, which restores the button's text and
        // re-enables it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码 true", sendCode.getText() + " " + sendCode.isEnabled());

        type(R.id.et_borrow_code, "123456");
        type(R.id.et_borrow_email, "zhang@");
        // The email is checked last, after the code is filled in.
        assertEquals("请输入正确的邮箱", tap(R.id.btn_borrow_next));
        type(R.id.et_borrow_email, "zhang@example.com");
        assertEquals(null, tap(R.id.btn_borrow_next));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BorrowActivity.class.getName(), started.getComponent().getClassName());
        BorrowInfo info = (BorrowInfo) started.getSerializableExtra("borrowInfo");
        // The started intent carries a BorrowInfo holding the name, phone, email and code typed in
        // step one.
        assertEquals("张三 13912345678 zhang@example.com 123456", info.getMember_name() + " " + info.getPhone() + " " + info.getEmail()
                + " " + info.getCode());
    }

    private JSONObject latestApplication() throws Exception {
        JSONArray applications = server.db.getJSONArray("applications");
        // Rows are appended, so the last element is the one the latest accepted submit stored; an
        // empty array makes this throw.
        return applications.getJSONObject(applications.length() - 1);
    }
}
