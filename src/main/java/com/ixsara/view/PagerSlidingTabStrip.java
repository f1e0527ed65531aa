/*
 * Draws a row of equal-width text tabs for a ViewPager, with thin dividers between them and a bar
 * under the current tab. setViewPager makes this strip the pager's page change listener, builds
 * one tab per adapter page and marks the current page. A tab click moves the pager, whose
 * onPageSelected callback then updates mCurrent and redraws. Other code receives page events
 * through this class's setOnPageChangeListener, which forwards each callback.
 */
package com.ixsara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签栏：每页一个标签，点击切换页面，当前页加粗并有下划线
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private final Paint mPaint = new Paint();
    private int mDividerColor = Color.LTGRAY;
    private int mTextColor = Color.DKGRAY;
    /**
     * Index of the highlighted tab; it stays 0 until setViewPager reads the pager's current item.
     */
    private int mCurrent;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, which would leave out the dividers and the
        // underline.
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This replaces any listener set directly on the pager, so outside listeners must go
        // through setOnPageChangeListener here.
        viewPager.setOnPageChangeListener(this);
        removeAllViews();
        // The pager must already have an adapter, because its count and page titles are read here.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mCurrent = viewPager.getCurrentItem();
        updateTabs();
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(mTextColor);
            tab.setTypeface(null, i == mCurrent ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        mPaint.setColor(mDividerColor);
        for (int i = 1; i < getChildCount(); i++) {
            int x = getChildAt(i).getLeft();
            // Each divider is 2 px wide at a tab's left edge and spans the middle half of the
            // height, so no divider is drawn before the first tab.
            canvas.drawRect(x, height / 4, x + 2, height * 3 / 4, mPaint);
        }
        if (mCurrent < getChildCount()) {
            View tab = getChildAt(mCurrent);
            mPaint.setColor(mTextColor);
            // Draws a 6 px bar in the text color under the current tab, skipped while no tab
            // exists at that index.
            canvas.drawRect(tab.getLeft(), height - 6, tab.getRight(), height, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        updateTabs();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
