/*
 * Adapts a string array into a popup list with one TextView row per entry, reusing rows through a
 * cached holder. The array is kept as the same reference, and each item id is its position.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.v5yibao.R;

/**
 * 弹出列表：每行一个文字
 */
public class MyPopupWindowAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must not be null, since getCount reads its length.
     */
    private String[] mData;

    public MyPopupWindowAdapter(Context context, String[] data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the XML root's layout params without
            // adding the row. The list adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow, parent, false);
            holder = new Holder();
            holder.tvItem = (TextView) convertView.findViewById(R.id.tv_popup_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvItem.setText(mData[position]);
        return convertView;
    }

    /**
     * A static holder carries no hidden reference to the adapter.
     */
    static class Holder {
        TextView tvItem;
    }
}
