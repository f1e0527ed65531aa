/*
 * Shows a read-only order summary built from the launching Intent's extras: goods "id", "number",
 * and up to two attribute rows given as title/value pairs. The back button only closes the screen.
 * The confirm button posts an EventObject with action "refreshmall" on the default EventBus and
 * then finishes, so any subscriber can reload the mall.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.EventObject;
import com.ixsara.v5yibao.R;

import de.greenrobot.event.EventBus;

/**
 * 订单确认：显示兑换的商品编号、数量和所选规格
 */
public class OrderConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        View titleBar = findViewById(R.id.order_confirm_title_bar);
        titleBar.findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) titleBar.findViewById(R.id.title_name)).setText("订单确认");
        // Every extra is read as a string. A missing "id" or "number" makes getStringExtra return
        // null, and the string concatenation below then displays the word "null".
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.order_confirm_goods)).setText("商品编号：" + intent.getStringExtra("id"));
        ((TextView) findViewById(R.id.order_confirm_number)).setText("兑换数量：" + intent.getStringExtra("number"));
        // Each attribute row is handled separately, so the second row can show while the first is
        // hidden.
        showAttr((TextView) findViewById(R.id.order_confirm_attr1), intent.getStringExtra("attr_tit1"), intent.getStringExtra("strAttr1"));
        showAttr((TextView) findViewById(R.id.order_confirm_attr2), intent.getStringExtra("attr_tit2"), intent.getStringExtra("strAttr2"));
        findViewById(R.id.order_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventObject("refreshmall"));
                finish();
            }
        });
    }

    /**
     * Hides the row only when the title is null or empty. If the title is present but the value is
     * missing, the row shows "title：null". Visibility is never set back to VISIBLE, which is fine
     * while each view is bound once in onCreate.
     */
    private void showAttr(TextView view, String title, String value) {
        if (TextUtils.isEmpty(title)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(title + "：" + value);
        }
    }
}
