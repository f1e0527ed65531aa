/*
 * Robolectric tests of CountDownTimerBiao driving a TextView button for an InvestmentListInfo
 * item, with time moved on by idling the main looper. start puts the item in the button's tag and
 * sets an end time. It then starts a timer of 3725000 ms ticking every 1000 ms, with a background
 * and a white text colour for the opened button. In these tests, only an item whose two statuses
 * are both "3" and which still holds its timer gets the open text, clickability, styling and an
 * endtime of "0".
 */
package com.ixsara.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.ixsara.bean.InvestmentListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerBiaoTest {

    private final ColorDrawable background = new ColorDrawable(Color.RED);

    private TextView start(InvestmentListInfo item) {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        button.setText("等待");
        button.setTag(item);
        item.setEndtime("1462000000");
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s.
        item.setCountDownTimerBiao(new CountDownTimerBiao(button, 3725000, 1000, background, Color.WHITE));
        item.getCountDownTimerBiao().start();
        return button;
    }

    private static InvestmentListInfo item(String status, String additionalStatus) {
        InvestmentListInfo item = new InvestmentListInfo();
        item.setStatus(status);
        item.setAdditionalStatus(additionalStatus);
        return item;
    }

    @Test
    public void countsTheButtonDownThenOpensIt() {
        InvestmentListInfo item = item("3", "3");
        TextView button = start(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s, 3720 s remain, which is 1 h 2 min 0 s and shows as "01:02:00".
        assertEquals("01:02:00", button.getText().toString());
        assertFalse(button.isClickable());
        assertFalse(item.getCountDownTimerBiao().isFinish());

        // 5 s plus 3721 s makes 3726 s, one second past the 3725 s total, so the timer has
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3721));
        assertEquals("马上投标", button.getText().toString());
        assertTrue(button.isClickable());
        // assertSame requires the very drawable instance passed to the constructor, not an equal
        // copy.
        assertSame(background, button.getBackground());
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        assertEquals("0", item.getEndtime());
        assertTrue(item.getCountDownTimerBiao().isFinish());
    }

    @Test
    public void otherStatusesOrADroppedTimerLeaveTheButtonAlone() {
        InvestmentListInfo ticking = item("3", "2");
        InvestmentListInfo waiting = item("2", "2");
        InvestmentListInfo dropped = item("3", "3");
        TextView closed = start(ticking);
        TextView untouched = start(waiting);
        TextView detached = start(dropped);
        // The item's reference is cleared while its timer keeps running. This button is then
        // expected to keep "等待" and the item its end time, as if the timer had never ticked.
        dropped.setCountDownTimerBiao(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3726));

        // With additional status "2", the button stops at the last tick and stays unclickable. The
        // timer's own getTimeStr still holds the open text, and the endtime is not reset.
        assertEquals("00:00:01", closed.getText().toString());
        assertFalse(closed.isClickable());
        assertEquals("1462000000", ticking.getEndtime());
        assertEquals("马上投标", ticking.getCountDownTimerBiao().getTimeStr());
        // Status "2" leaves the text untouched throughout, not only at the end.
        assertEquals("等待 等待", untouched.getText() + " " + detached.getText());
        assertEquals("1462000000 1462000000", waiting.getEndtime() + " " + dropped.getEndtime());
    }
}
