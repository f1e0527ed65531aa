/*
 * Caches child lookups for a list item view in a SparseArray stored as that view's tag, so
 * findViewById runs once per id for each item view. The tag must not hold any other object, or the
 * cast fails.
 */
package com.ixsara.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子控件缓存，存在 convertView 的 tag 里
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> views = (SparseArray<View>) view.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            view.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
