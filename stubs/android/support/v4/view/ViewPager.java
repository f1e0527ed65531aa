// Stand-in for the Android support library's ViewPager: shows one page of its adapter at a time,
// keeps the pages within the offscreen limit, changes page on a horizontal swipe or a call, and
// tells its listener and page transformer.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapter mAdapter;
    private final SparseArray<Object> mItems = new SparseArray<Object>();
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private OnPageChangeListener mListener;
    private PageTransformer mPageTransformer;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private int mDragOffset;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mItems.clear();
            mAdapter.setViewPager(null);
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.setViewPager(this);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * The page changes at once in this stub: SETTLING and IDLE are reported back to back with no
     * animation. The support library scrolls to the page over time when smoothScroll is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        mDragOffset = 0;
        populate();
        if (mListener != null) {
            if (smoothScroll) {
                mListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
            }
            mListener.onPageScrolled(item, 0, 0);
            if (changed) {
                mListener.onPageSelected(item);
            }
            if (smoothScroll) {
                mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
        requestLayout();
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * This stub ignores reverseDrawingOrder and leaves the child drawing order unchanged.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
    }

    /**
     * This stub never asks the adapter's getItemPosition, so pages already instantiated are kept
     * as they are. The support library uses getItemPosition to move or drop pages.
     */
    void dataSetChanged() {
        populate();
        requestLayout();
    }

    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurItem - mOffscreenPageLimit);
        int last = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position < first || position > last) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (mItems.get(position) == null) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        // This stub sizes its height to the tallest page unless the height spec is exact. The
        // support library takes the full size offered by both specs.
        int height = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0) {
                continue;
            }
            int left = (position - mCurItem) * width - mDragOffset;
            child.layout(left, 0, left + width, b - t);
            if (mPageTransformer != null && width > 0) {
                mPageTransformer.transformPage(child, (float) left / width);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                startDrag();
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    mDragOffset = (int) (mDownX - ev.getX());
                    if (mListener != null && getWidth() > 0) {
                        int position = mDragOffset >= 0 ? mCurItem : mCurItem - 1;
                        int pixels = mDragOffset >= 0 ? mDragOffset : getWidth() + mDragOffset;
                        mListener.onPageScrolled(position, (float) pixels / getWidth(), pixels);
                    }
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // This stub decides the swipe by distance alone, needing more than a third of
                    // the width. The support library also weighs fling velocity and uses a
                    // different distance cut-off.
                    int threshold = getWidth() / 3;
                    if (mDragOffset > threshold) {
                        setCurrentItem(mCurItem + 1);
                    } else if (mDragOffset < -threshold) {
                        setCurrentItem(mCurItem - 1);
                    } else {
                        setCurrentItem(mCurItem);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startDrag() {
        mDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mListener != null) {
            mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
    }
}
