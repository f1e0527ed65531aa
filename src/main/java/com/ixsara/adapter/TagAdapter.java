/*
 * Keeps its own list of tags for a flow layout. onlyAddAll replaces that list's contents and
 * notifies observers. Each row is a freshly inflated TextView showing String.valueOf of the item.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.v5yibao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签的适配器：每项一个文字标签
 */
public class TagAdapter<T> extends BaseAdapter {

    private final Context mContext;
    /**
     * An internal list, so later changes to the caller's list do not show until onlyAddAll runs
     * again.
     */
    private final List<T> mDataList = new ArrayList<>();

    public TagAdapter(Context context) {
        mContext = context;
    }

    /**
     * 只显示给出的这些标签
     */
    public void onlyAddAll(List<T> datas) {
        // Clearing first makes this a replacement, not an append. A null argument clears the list
        // and then throws from addAll before notifying.
        mDataList.clear();
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new view is inflated for every call. item_flow_tag's root
        // must be a TextView or the cast fails.
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_flow_tag, parent, false);
        // String.valueOf accepts any T, and a null item shows as "null".
        view.setText(String.valueOf(mDataList.get(position)));
        return view;
    }
}
