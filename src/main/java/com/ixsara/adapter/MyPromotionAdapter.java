/*
 * Shows promotion records as rows with a member name, a point value and a "详情" label. The label
 * sends clicks to the Callback given at construction. The adapter itself is the click listener for
 * every row, and the label's tag holds the row position so the callback can tell which record was
 * tapped.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.bean.MyPromotionItem;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.util.ViewHolder;
import com.ixsara.v5yibao.R;

import java.util.List;

/**
 * 我的推广
 */
public class MyPromotionAdapter extends QLBaseAdapter<MyPromotionItem, PullToRefreshListView> implements View.OnClickListener {
    private Context mContext;
    private List<MyPromotionItem> mList;
    private Callback mCallback;

    public MyPromotionAdapter(Context context, List<MyPromotionItem> list, Callback callback) {
        super(context, list);
        mContext = context;
        mList = list;
        mCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_promotion_record_lv, null);
        }
        // Child views are fetched through ViewHolder.get on every call, including for recycled
        // rows.
        TextView tvUser = ViewHolder.get(convertView, R.id.tv_my_promotion_item_user);
        TextView tvInvest = ViewHolder.get(convertView, R.id.tv_my_promotion_item_invest);
        TextView tvRefund = ViewHolder.get(convertView, R.id.tv_my_promotion_item_refund);

        MyPromotionItem info = mList.get(position);
        // A name equal to the literal text "null" is shown as blank instead.
        if (info.getSpreaded_member_name().equals("null")) {
            tvUser.setText("");
        } else {
            tvUser.setText(info.getSpreaded_member_name());

        }
        tvInvest.setText(info.getmPoint());
        tvRefund.setText("详情");
        // All rows share this one listener, so the position tag set next is the only thing that
        // tells rows apart; callers can read it back from v.getTag() as an Integer.
        tvRefund.setOnClickListener(this);
        tvRefund.setTag(position);
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // Passes the tapped view through unchanged; mCallback is dereferenced without a check, so
        // it must be non-null.
        mCallback.click(v);
    }

    public interface Callback {
        public void click(View v);
    }
}
