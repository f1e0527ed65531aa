/*
 * Lists point records, one row per MyPointRecordInfo with its name, points and time, and stripes
 * the rows by position. Row views are inflated only when no recycled view is given and are then
 * kept in a Hondler tag.
 */
package com.ixsara.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.bean.MyPointRecordInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的积分记录
 *
 */
public class MyPointRecordAdapter extends QLBaseAdapter<MyPointRecordInfo, PullToRefreshListView> {

    private List<MyPointRecordInfo> list;
    private Context context;
    private DecimalFormat df;

    public MyPointRecordAdapter(Context mContext, List<MyPointRecordInfo> list) {
        super(mContext, list);
        this.list = list;
        this.context = mContext;
        df = new DecimalFormat("######0.00");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int i, View view, ViewGroup parent) {
        Hondler hondler = null;
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.my_point_record_item, null);
            hondler.pointLayout = (LinearLayout) view.findViewById(R.id.pointLayout);
            hondler.name = (TextView) view.findViewById(R.id.record_name_tv);
            hondler.amount = (TextView) view.findViewById(R.id.record_point_tv);
            hondler.time = (TextView) view.findViewById(R.id.record_time_tv);

            view.setTag(hondler);

        } else {
            hondler = (Hondler) view.getTag();
        }
        // Even positions take qianhuise and odd ones white, so rows 0, 1 and 2 go qianhuise,
        // white, qianhuise. Both branches set a background so a recycled row never keeps its old
        // stripe.
        if (i % 2 == 0) {
            hondler.pointLayout.setBackground(context.getResources().getDrawable(R.color.qianhuise));
        } else if (i % 2 == 1) {
            hondler.pointLayout.setBackground(context.getResources().getDrawable(R.color.white));
        }
        hondler.name.setText(list.get(i).getRecord_name());
        // Points are shown as the record's value, with no formatting.
        hondler.amount.setText(list.get(i).getRecord_point());
        hondler.time.setText(list.get(i).getRecord_time());
        return view;
    }

    private class Hondler {
        TextView name, amount, time;
        LinearLayout pointLayout;
    }
}
