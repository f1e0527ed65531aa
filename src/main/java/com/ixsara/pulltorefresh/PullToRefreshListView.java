/*
 * A pull-to-refresh container around a ListView that keeps the refresh indicator in a
 * non-selectable list header instead of above the list.
 */
package com.ixsara.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的列表；刷新提示是列表的头一行，所以点击位置比适配器多 1
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected void placeHeader(View header) {
        // The FrameLayout row's height follows the indicator's visibility. Adding the row during
        // construction puts it in place before any setAdapter call.
        FrameLayout row = new FrameLayout(getContext());
        row.addView(header);
        getRefreshableView().addHeaderView(row, null, false);
    }

    /**
     * 头一行高度为 0 时不算可见，所以第一个数据行在顶端也算到顶
     */
    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // A first visible position no greater than the header count covers both the header row and
        // the first data row. The top-edge test then requires that this row is not scrolled partly
        // off the top. An empty list counts as being at the top.
        return listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount()
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
