/*
 * Robolectric tests of three list adapters. Each adapter is set on a real ListView that listOf
 * measures and lays out at 480×800, so the list inflates its rows and they can be read back by
 * view id. The first test feeds three point records and three exchange records to their adapters.
 * It checks each row's name, point and time texts and that backgrounds alternate between two
 * colours. The second test checks that MyPromotionAdapter blanks a name given as the string "null"
 * and hands the tapped view to its callback.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.bean.MyPointRecordDHInfo;
import com.ixsara.bean.MyPointRecordInfo;
import com.ixsara.bean.MyPromotionItem;
import com.ixsara.v5yibao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A ListView creates no child rows until it is measured and laid out, so getChildAt would
     * return null without these steps. The 800 px height has to fit every row, since the tests
     * read all of them.
     */
    private ListView listOf(BaseAdapter adapter) {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        return listView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pointAndExchangeRecordsShowTheirTextsOnAlternatingBackgrounds() {
        List<MyPointRecordInfo> points = new ArrayList<MyPointRecordInfo>();
        List<MyPointRecordDHInfo> exchanges = new ArrayList<MyPointRecordDHInfo>();
        // Each field is built from the index i, so i = 0 gives the time "2016-05-00". The expected
        // string repeats that exact value, which shows the adapters print the field unchanged.
        for (int i = 0; i < 3; i++) {
            MyPointRecordInfo point = new MyPointRecordInfo();
            point.setRecord_name("签到" + i);
            point.setRecord_point("+" + i);
            point.setRecord_time("2016-05-0" + i);
            points.add(point);
            MyPointRecordDHInfo exchange = new MyPointRecordDHInfo();
            exchange.setRecord_name("兑换" + i);
            exchange.setRecord_point("-" + i);
            exchange.setRecord_time("2016-06-0" + i);
            exchanges.add(exchange);
        }
        int grey = context.getResources().getColor(R.color.qianhuise);
        int white = context.getResources().getColor(R.color.white);
        // The same checks run for both adapters. Only the expected text is picked per adapter, by
        // instanceof.
        for (BaseAdapter adapter : Arrays.<BaseAdapter>asList(new MyPointRecordAdapter(context, points),
                new MyPointRecordDHAdapter(context, exchanges))) {
            ListView listView = listOf(adapter);
            assertEquals(3, listView.getChildCount());
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                View row = listView.getChildAt(i);
                shown.append(text(row, R.id.record_name_tv)).append(' ').append(text(row, R.id.record_point_tv))
                        .append(' ').append(text(row, R.id.record_time_tv)).append(';');
                // The colour is read from the pointLayout view inside the row, not from the row
                // itself. The cast fails if the adapter gives that view a background that is not a
                // ColorDrawable.
                int colour = ((ColorDrawable) row.findViewById(R.id.pointLayout).getBackground()).getColor();
                // Rows 0 and 2 are expected in qianhuise and row 1 in white, so the alternation
                // starts on the coloured row.
                assertEquals(i % 2 == 0 ? grey : white, colour);
            }
            String expected = adapter instanceof MyPointRecordAdapter
                    ? "签到0 +0 2016-05-00;签到1 +1 2016-05-01;签到2 +2 2016-05-02;"
                    : "兑换0 -0 2016-06-00;兑换1 -1 2016-06-01;兑换2 -2 2016-06-02;";
            assertEquals(expected, shown.toString());
        }
    }

    @Test
    public void promotionRowsBlankTheNullNameAndPassTheTappedRowToTheCallback() {
        final List<Object> tapped = new ArrayList<Object>();
        ListView listView = listOf(new MyPromotionAdapter(context,
                Arrays.asList(new MyPromotionItem("null", "10"), new MyPromotionItem("张三", "25")),
                new MyPromotionAdapter.Callback() {
                    @Override
                    public void click(View v) {
                        tapped.add(v.getTag());
                    }
                }));
        View first = listView.getChildAt(0);
        View second = listView.getChildAt(1);
        // The literal text "null", not a null reference, is what the adapter turns into an empty
        // name.
        assertEquals("", text(first, R.id.tv_my_promotion_item_user));
        assertEquals("张三 25 详情", text(second, R.id.tv_my_promotion_item_user) + " "
                + text(second, R.id.tv_my_promotion_item_invest) + " " + text(second, R.id.tv_my_promotion_item_refund));

        // The second row is clicked before the first, so the recorded tags read [1, 0]. That order
        // shows each tag follows its own row's position rather than the order of clicks.
        second.findViewById(R.id.tv_my_promotion_item_refund).performClick();
        first.findViewById(R.id.tv_my_promotion_item_refund).performClick();
        assertEquals("[1, 0]", tapped.toString());
    }
}
