/*
 * Renders the user's loan applications as rows showing name, amount prefixed with "￥", period
 * name, status name and creation time, plus a details link. Tapping the link calls ckeckDetails on
 * the owning MyLoanApplicationListActivity with the row's id. That is why the adapter takes that
 * concrete activity type rather than any Context.
 */
package com.ixsara.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.activity.MyLoanApplicationListActivity;
import com.ixsara.bean.MyLoanApplicationInfo;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.v5yibao.R;

import java.util.List;

/**
 * 我的借款申请
 */
public class MyLoanApplicationAdapter extends QLBaseAdapter<MyLoanApplicationInfo, PullToRefreshListView> {

    /**
     * Kept as the concrete activity so the details click can call back into it.
     */
    private MyLoanApplicationListActivity context;
    private List<MyLoanApplicationInfo> list;

    public MyLoanApplicationAdapter(MyLoanApplicationListActivity context, List<MyLoanApplicationInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Hondler hondler;
        // Inflate and cache the six views only for a fresh row. A recycled row reuses its Hondler
        // from the tag.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activity_myloan_application_adapter, null);
            hondler.name = (TextView) view.findViewById(R.id.myloan_application_item_name);
            hondler.amount = (TextView) view.findViewById(R.id.myloan_application_item_amount);
            hondler.period = (TextView) view.findViewById(R.id.myloan_application_item_period);
            hondler.status = (TextView) view.findViewById(R.id.myloan_application_item_status);
            hondler.time = (TextView) view.findViewById(R.id.myloan_application_item_time);
            hondler.details = (TextView) view.findViewById(R.id.myloan_application_item_details);
            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        // final so the anonymous listener can capture this row's item. The listener is replaced on
        // every bind, so a recycled row never opens the item it showed before.
        final MyLoanApplicationInfo info = list.get(i);
        hondler.name.setText(info.getName());
        // The amount is shown exactly as the server sent it, with no number parsing or rounding.
        hondler.amount.setText("￥" + info.getAmount());
        hondler.period.setText(info.getPeriod_name());
        hondler.status.setText(info.getStatus_name());
        hondler.time.setText(info.getAdd_time());
        hondler.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.ckeckDetails(info.getId());
            }
        });
        return view;
    }

    /**
     * Per-row cache of the views found at inflate time, stored as the row's tag.
     */
    class Hondler {
        TextView name, amount, period, status, time, details;
    }
}
