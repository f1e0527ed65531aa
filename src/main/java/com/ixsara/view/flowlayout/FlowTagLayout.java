/*
 * Lays out the views an adapter creates as tags from left to right, wrapping to a new row when the
 * next tag would pass the right padding. A data set observer calls reloadData whenever the adapter
 * changes, which rebuilds every tag and its selection flag. In single mode, a click toggles one
 * tag and clears the others, and the select listener then receives the selected indexes. In none
 * mode, clicks only reach the click listener. onMeasure and onLayout walk the tags with the same
 * wrap rule, and the layout-params overrides give every child MarginLayoutParams so their casts
 * hold.
 */
package com.ixsara.view.flowlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签：适配器的标签按行排开，放不下就换行；选中模式 1 为单选
 */
public class FlowTagLayout extends ViewGroup {

    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;

    private ListAdapter mAdapter;
    private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
    /**
     * Holds one flag per tag, index-aligned with the children, and is rebuilt along with them in
     * reloadData.
     */
    private List<Boolean> mChecked = new ArrayList<>();
    private OnTagClickListener mOnTagClickListener;
    private OnTagSelectListener mOnTagSelectListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagCheckedMode(int tagMode) {
        mTagCheckMode = tagMode;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        mOnTagSelectListener = listener;
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // The adapter must not be null. Observing it makes each notifyDataSetChanged rebuild the
        // tags.
        mAdapter.registerDataSetObserver(mObserver);
        reloadData();
    }

    /**
     * 重新生成标签，选中状态回到初始（适配器实现 OnInitSelectedPosition 时由它决定），并告知选中监听
     */
    private void reloadData() {
        removeAllViews();
        mChecked.clear();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Views are never recycled: each reload asks the adapter for fresh views.
            View child = mAdapter.getView(i, null, this);
            boolean checked = mAdapter instanceof OnInitSelectedPosition
                    && ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i);
            mChecked.add(checked);
            child.setSelected(checked);
            addView(child);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(v, position);
                }
            });
        }
        // Only single mode reports the initial selection, and that selection may be empty.
        if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
            notifySelected();
        }
    }

    private void onTagClick(View view, int position) {
        if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
            // Clicking the selected tag clears every tag, while clicking any other tag selects
            // only that one. Starting from [no, yes, no], clicking tag 1 gives all no, and
            // clicking tag 2 gives [no, no, yes].
            boolean checked = !mChecked.get(position);
            for (int i = 0; i < mChecked.size(); i++) {
                mChecked.set(i, checked && i == position);
                getChildAt(i).setSelected(mChecked.get(i));
            }
            notifySelected();
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onItemClick(this, view, position);
        }
    }

    private void notifySelected() {
        if (mOnTagSelectListener != null) {
            List<Integer> selected = new ArrayList<>();
            for (int i = 0; i < mChecked.size(); i++) {
                if (mChecked.get(i)) {
                    selected.add(i);
                }
            }
            mOnTagSelectListener.onItemSelect(this, selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A tag that does not fit starts a new row unless the current row is still empty, so a
            // tag wider than the row gets a row of its own. For example, with 300 px available and
            // tags 120 px wide including margins, two tags fit on the first row (240 px) and the
            // third moves down. The result is a width of 240 and a height equal to the sum of both
            // row heights.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            width = Math.max(width, lineWidth);
        }
        // Adds the height of the last row, which the loop never closes.
        height += lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft(), top = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Uses the same wrap rule as onMeasure, but measured against the actual width given to
            // the layout.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            child.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            left += childWidth;
            // Row height is the height of the tallest tag, including its vertical margins.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Other params fail this check and are converted below, so every child ends up with
        // MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
