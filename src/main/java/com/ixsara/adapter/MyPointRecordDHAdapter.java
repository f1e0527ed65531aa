/*
 * Shows point-exchange records as list rows inflated from my_point_record_item, each with a name,
 * point value and time. getView reads records by position from the list passed to the constructor.
 * A Hondler holder is stored in each row's tag, so findViewById runs only when a fresh row is
 * inflated. Rows alternate between two background colours by position.
 */
package com.ixsara.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.bean.MyPointRecordDHInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 积分兑换的adapter
 *
 */
public class MyPointRecordDHAdapter extends QLBaseAdapter<MyPointRecordDHInfo, PullToRefreshListView> {

    /**
     * Same list reference given to the base class; getView indexes it directly by position.
     */
    private List<MyPointRecordDHInfo> list;

    private Context context;
    private DecimalFormat df;


    public MyPointRecordDHAdapter(Context context, List<MyPointRecordDHInfo> list) {
        super(context, list);
        this.list = list;
        this.context = context;
        df = new DecimalFormat("######0.00");

    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its Hondler in its tag, so only a new inflation
        // looks the child views up.
        Hondler holder = null;
        if (convertView == null) {
            holder = new Hondler();
            convertView = View.inflate(context, R.layout.my_point_record_item, null);
            holder.pointLayout = (LinearLayout) convertView.findViewById(R.id.pointLayout);
            holder.name = (TextView) convertView.findViewById(R.id.record_name_tv);
            holder.amount = (TextView) convertView.findViewById(R.id.record_point_tv);
            holder.time = (TextView) convertView.findViewById(R.id.record_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (Hondler) convertView.getTag();
        }

        // Both branches must run because a recycled row keeps its old background; even rows get
        // qianhuise and odd rows white, e.g. position 3 is white.
        if (position % 2 == 0) {
            holder.pointLayout.setBackground(context.getResources().getDrawable(R.color.qianhuise));
        } else if (position % 2 == 1) {
            holder.pointLayout.setBackground(context.getResources().getDrawable(R.color.white));
        }

        // Every text is set on each call so a reused row never shows a previous record's values.
        holder.name.setText(list.get(position).getRecord_name());
        holder.amount.setText(list.get(position).getRecord_point());
        holder.time.setText(list.get(position).getRecord_time());
        return convertView;
    }

    /**
     * Caches the row's four child views between getView calls.
     */
    private class Hondler {
        LinearLayout pointLayout;
        TextView name;
        TextView amount;
        TextView time;
    }


}
