/*
 * Places a scrollable view between a hidden header and a hidden footer in a vertical LinearLayout,
 * and turns a vertical drag past the touch slop into a refresh request. Subclasses supply the
 * inner view through createRefreshableView and may override placeHeader and the top test. The
 * constructor calls these before any subclass constructor body runs. onInterceptTouchEvent picks
 * the pull direction, and onTouchEvent calls refresh on release, which shows the matching
 * indicator and calls a listener. The caller must hide both indicators again through
 * onRefreshComplete.
 */
package com.ixsara.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：在顶部下拉或在底部上拉时通知监听器
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * Stays false while the constructor adds the header, inner view and footer, so addView puts
     * them on this layout itself. Once it is true, later children such as those inflated from XML
     * go into the inner view.
     */
    private final boolean mReady;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private float mDownY;
    /**
     * Holds 1 while a pull down from the top is under way, -1 for a pull up from the bottom, and 0
     * otherwise. It is reset on each ACTION_DOWN.
     */
    private int mPulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = indicator(context, "正在刷新...");
        mFooter = indicator(context, "正在加载...");
        // Must be created before placeHeader runs, because a subclass may attach the header to
        // this inner view.
        mRefreshableView = createRefreshableView(context, attrs);
        placeHeader(mHeader);
        // A height of 0 with weight 1 lets the inner view take whatever height the header and
        // footer leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter);
        mReady = true;
    }

    private static TextView indicator(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected void placeHeader(View header) {
        addView(header);
    }

    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 布局里写在容器内的子控件放进可刷新的控件（ScrollView）
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mReady && mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final void onRefreshComplete() {
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - mDownY;
            // PULL_FROM_END blocks the downward case, PULL_FROM_START blocks the upward one, and
            // BOTH allows either. Once a direction is set, it holds until the next ACTION_DOWN.
            if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                mPulling = 1;
            } else if (dy < -mTouchSlop && mMode != Mode.PULL_FROM_START && !mRefreshableView.canScrollVertically(1)) {
                mPulling = -1;
            }
        }
        // Returning true takes the rest of the gesture away from the inner view and sends it to
        // onTouchEvent.
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                int pulling = mPulling;
                mPulling = 0;
                // The release point must lie more than three touch slops from the down point. With
                // a slop of 16 px, a 40 px drag sets the direction but fires nothing, while a 60
                // px drag refreshes.
                if (pulling != 0 && Math.abs(event.getY() - mDownY) > mTouchSlop * 3) {
                    refresh(pulling > 0);
                }
                return true;
            default:
                // ACTION_CANCEL and any other action drop the pull without refreshing.
                mPulling = 0;
                return false;
        }
    }

    private void refresh(boolean fromStart) {
        (fromStart ? mHeader : mFooter).setVisibility(VISIBLE);
        // A two-way listener takes precedence; the single listener is called for either direction.
        if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
