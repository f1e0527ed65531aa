/*
 * Binds a list of GoodsListBean into grid cells, each showing the image, the name and the credit
 * followed by "积分". The count and item lookup come from QLBaseAdapter, which works on the same
 * list instance this class keeps, so a caller that edits that list and notifies the adapter
 * changes both together.
 */
package com.ixsara.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.bean.GoodsListBean;
import com.ixsara.pulltorefresh.PullToRefreshGridView;
import com.ixsara.util.ImageUtil;
import com.ixsara.v5yibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 积分商城商品网格
 */
public class IntegralMallFragmentAdater extends QLBaseAdapter<GoodsListBean, PullToRefreshGridView> {

    private Activity activity;
    /**
     * Same reference handed to super, so getView and getCount always read one list.
     */
    private List<GoodsListBean> list;

    public IntegralMallFragmentAdater(Activity activity, List<GoodsListBean> list) {
        super(activity, list);
        this.activity = activity;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // A cell is inflated and its views cached in a Holder only when there is nothing to
        // recycle. A reused cell gets its Holder back from the tag, so every field below must be
        // set again for each position.
        if (view == null) {
            holder = new Holder();
            view = View.inflate(activity, R.layout.item_integral_mall_goods, null);
            holder.image = (ImageView) view.findViewById(R.id.item_integral_mall_image);
            holder.name = (TextView) view.findViewById(R.id.item_integral_mall_name);
            holder.credit = (TextView) view.findViewById(R.id.item_integral_mall_credit);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        GoodsListBean bean = list.get(position);
        // Loads asynchronously into the possibly recycled ImageView using the shared options.
        // ImageLoader must already be initialised, which MyApplication.onCreate does.
        ImageLoader.getInstance().displayImage(bean.getImage(), holder.image, ImageUtil.getImageOptions());
        holder.name.setText(bean.getName());
        // credit is a raw string, so a null value shows as "null积分".
        holder.credit.setText(bean.getCredit() + "积分");
        return view;
    }

    private class Holder {
        ImageView image;
        TextView name, credit;
    }
}
