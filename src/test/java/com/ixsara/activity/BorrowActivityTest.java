/*
 * Drives the borrow application screen through a full submission. Each test seeds an SMS code in
 * the server db that matches the phone and code in BorrowInfo. A run chooses a type and a city in
 * their own list screens, picks photo files in the image selector and submits. The tests check
 * which uploads survive a failed submit, what the server stores and that the form fragment leaves
 * EventBus on destroy. Child screens are built by hand from the intents the activity started, and
 * results are handed back with receiveResult.
 */
package com.ixsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.AppHarness;
import com.ixsara.bean.BorrowInfo;
import com.ixsara.bean.CityInfo;
import com.ixsara.fragment.BorrowFragment2;
import com.ixsara.v5yibao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

import multi.image.selector.MultiImageSelectorActivity;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorrowActivityTest {

    private StubServer server;
    private ActivityController<BorrowActivity> controller;
    private BorrowActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        BorrowInfo info = new BorrowInfo();
        info.setMember_name("张三");
        info.setPhone("13912345678");
        info.setCode("123456");
        // The server accepts a submission only while this row's phone matches the BorrowInfo
        // phone; one test moves it to force a code error.
        server.db.put("sms_codes", new JSONArray().put(new JSONObject().put("phone", "13912345678").put("code", "123456")));
        controller = Robolectric.buildActivity(BorrowActivity.class, new Intent().putExtra("borrowInfo", info)).setup();
        activity = controller.get();
    }

    /**
     * Writes a 20x20 PNG into the public Pictures directory, or an empty file when image is false.
     * The upload does not accept an empty file: with a good a.png and an empty b.png, only one
     * upload row is stored. Calling it again with the same name overwrites the file, which the
     * retry test relies on.
     */
    private File picture(String name, boolean image) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File file = new File(pictures, name);
        FileOutputStream out = new FileOutputStream(file);
        if (image) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        out.close();
        return file;
    }

    /**
     * Robolectric only records the intents a screen starts, so each child screen has to be built
     * and set up here from that intent.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void choose(Activity screen, int id, int position) throws Exception {
        final ListView list = (ListView) screen.findViewById(id);
        // The wait covers lists that fill from the server after setup. Clicking before the list
        // has more than position items would hit a missing row. A null view is passed, and
        // position doubles as the id.
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    private ViewGroup photos() {
        return (ViewGroup) activity.findViewById(R.id.rv_borrow_photo);
    }

    private void pickPhotos(int... positions) throws Exception {
        // The last child of the photo grid is the add tile, so after three photos are picked the
        // grid has four children.
        photos().getChildAt(photos().getChildCount() - 1).findViewById(R.id.iv_item_photo).performClick();
        MultiImageSelectorActivity picker = open(MultiImageSelectorActivity.class, shadowOf(activity).getNextStartedActivity());
        for (int position : positions) {
            choose(picker, android.R.id.list, position);
        }
        // button1 ends the selection; the assertions that follow rely on the chosen files then
        // appearing in the grid.
        picker.findViewById(android.R.id.button1).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills every field with the same values on each call. Toasts are cleared so the wait sees
     * only the answer to this click, and that answer is returned. The rate 12.345 later reads
     * back, and is stored, as 12.34.
     */
    private String submit() throws Exception {
        ((TextView) activity.findViewById(R.id.et_withdraw_project)).setText("门店装修");
        ((TextView) activity.findViewById(R.id.et_borrow_money)).setText("5000");
        ((TextView) activity.findViewById(R.id.et_borrow_deadline)).setText("30");
        ((TextView) activity.findViewById(R.id.et_borrow_rate)).setText("12.345");
        ((TextView) activity.findViewById(R.id.et_borrow_detail)).setText("装修款");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_borrow_submit).performClick();
        AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applicationWithPhotosUploadsEachPhotoThenSubmitsAndCloses() throws Exception {
        File a = picture("a.png", true);
        byte[] original = Files.readAllBytes(a.toPath());
        picture("b.png", true);
        picture("c.png", true);
        activity.findViewById(R.id.rl_add_bank_select_type).performClick();
        BorrowTypeSelectActivity types = open(BorrowTypeSelectActivity.class, shadowOf(activity).getNextStartedActivity());
        // Choosing type position 2 closes the type list and sets the deadline unit shown next to
        // the field; a submit before any city is chosen is stopped with the city prompt.
        choose(types, R.id.lv_select, 2);
        assertTrue(types.isFinishing());
        assertEquals("短期周转(天) 天", text(R.id.tv_borrow_select_type) + " " + text(R.id.et_borrow_deadline_textView));
        assertEquals("请输入所在城市", submit());

        activity.findViewById(R.id.rl_add_bank_select_city).performClick();
        // The area screen is started for a result, so its result code and intent must be passed
        // back by hand with receiveResult.
        Intent areaIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AreaListActivity areas = open(AreaListActivity.class, areaIntent);
        // The area screen lists provinces first. Tapping one swaps in a new adapter of cities and
        // changes the title, so the wait compares adapter identity rather than the item count.
        choose(areas, R.id.lv_select, 1);
        ListView list = (ListView) areas.findViewById(R.id.lv_select);
        Object provinces = list.getAdapter();
        AppHarness.waitFor(() -> "选择城市".contentEquals(((TextView) areas.findViewById(R.id.title_name)).getText())
                && list.getAdapter() != provinces);
        choose(areas, R.id.lv_select, 1);
        shadowOf(activity).receiveResult(areaIntent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("广东省 深圳市", text(R.id.tv_add_bank_province) + " " + text(R.id.tv_add_bank_city));

        pickPhotos(0, 1, 2);
        assertEquals(4, photos().getChildCount());
        // Tapping the second photo (b.png) opens a confirm dialog whose confirm removes it. That
        // leaves a.png, c.png and the add tile.
        photos().getChildAt(1).findViewById(R.id.iv_item_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(3, photos().getChildCount());

        // Moving the SMS row to another phone makes the code check fail; restoring the phone lets
        // the next submit through.
        server.db.getJSONArray("sms_codes").getJSONObject(0).put("phone", "13900000000");
        assertEquals("验证码错误", submit());
        server.db.getJSONArray("sms_codes").getJSONObject(0).put("phone", "13912345678");
        assertEquals("借款申请成功", submit());
        assertEquals("12.34", text(R.id.et_borrow_rate));
        assertTrue(activity.isFinishing());
        JSONObject saved = latestApplication();
        // Only the two remaining photos are sent, joined by ';' in pick order. The source file's
        // bytes are unchanged after its upload.
        assertTrue(saved.getString("attachment_ids_url").matches("http\\S+a\\.png;http\\S+c\\.png"));
        assertArrayEquals(original, Files.readAllBytes(a.toPath()));
        Object form = activity.getSupportFragmentManager().findFragmentByTag(BorrowFragment2.class.getName());
        // The form fragment stays registered while the screen lives, and destroy must take it off
        // the bus.
        assertTrue(EventBus.getDefault().isRegistered(form));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(form));
        // The stored row combines the typed project, the BorrowInfo name, the chosen province and
        // city, the deadline with its unit, and the rate cut to two decimals.
        assertEquals("门店装修 张三 广东省 深圳市 30天 12.34 3", saved.getString("name") + " " + saved.getString("member_name")
                + " " + saved.getString("areas") + " " + saved.getString("period_name") + " " + saved.getString("apr")
                + " " + saved.getString("category_id"));
    }

    @Test
    public void aFailedUploadIsRetriedOnTheNextSubmit() throws Exception {
        picture("a.png", true);
        picture("b.png", false);
        pickPhotos(0, 1);
        typeAndCity();

        // The first submit stores one upload (a.png), fails on the empty b.png and stops with the
        // photo prompt. After b.png is rewritten as an image, the next submit adds only one more
        // upload, two in all rather than three, and the application carries both URLs.
        assertEquals("请选择上传的图片", submit());
        assertEquals(1, server.db.getJSONArray("uploads").length());
        picture("b.png", true);
        assertEquals("借款申请成功", submit());
        assertEquals(2, server.db.getJSONArray("uploads").length());
        assertEquals(2, latestApplication().getString("attachment_ids_url").split(";").length);
    }

    @Test
    public void otherPhotosChosenAfterAPartialUploadAreTheOnesSent() throws Exception {
        picture("a.png", true);
        picture("b.png", false);
        picture("c.png", true);
        pickPhotos(0, 1);
        typeAndCity();
        assertEquals("请选择上传的图片", submit());
        // After a partial upload, picking again in the selector changes which files are sent: the
        // application carries only c.png's URL.
        pickPhotos(0, 1, 2);
        assertEquals("借款申请成功", submit());
        assertTrue(latestApplication().getString("attachment_ids_url").matches("http\\S+c\\.png"));
    }

    private void typeAndCity() throws Exception {
        activity.findViewById(R.id.rl_add_bank_select_type).performClick();
        choose(open(BorrowTypeSelectActivity.class, shadowOf(activity).getNextStartedActivity()), R.id.lv_select, 0);
        activity.findViewById(R.id.rl_add_bank_select_city).performClick();
        // Skips the area screen by handing back its result directly, a province name and a
        // CityInfo, with result code 4016 as given.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 4016, new Intent()
                .putExtra("provinceName", "北京市").putExtra("cityInfo", new CityInfo("1101", "北京市", "11", "11")));
    }

    private JSONObject latestApplication() throws Exception {
        JSONArray applications = server.db.getJSONArray("applications");
        // Rows are appended, so the last element is the one the latest accepted submit stored; an
        // empty array makes this throw.
        return applications.getJSONObject(applications.length() - 1);
    }
}
