/*
 * Base for list adapters whose data is a caller-owned List. It supplies the count, lookup by index
 * and position as item id, and leaves getView to subclasses.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：数据就是传入的 List
 */
public abstract class QLBaseAdapter<T, V> extends BaseAdapter {

    private Context mContext;
    private List<T> mList;

    public QLBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows nothing instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
