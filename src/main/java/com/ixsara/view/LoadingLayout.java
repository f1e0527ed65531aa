/*
 * Switches between three states: a spinner with text, an error message with a reload prompt, and
 * hidden. The given content view is hidden while this layout is visible and shown again when
 * loading stops. Callers attach the reload action to the view returned by getReloadingTextView.
 */
package com.ixsara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中 / 加载失败（点击重新加载）/ 隐藏，与内容控件互相显隐
 */
public class LoadingLayout extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mMessage;
    private final TextView mReloading;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mMessage = new TextView(context);
        mReloading = new TextView(context);
        mReloading.setText("点击重新加载");
        mReloading.setPadding(0, 20, 0, 20);
        mMessage.setGravity(Gravity.CENTER);
        mReloading.setGravity(Gravity.CENTER);
        addView(mProgress);
        addView(mMessage);
        addView(mReloading);
        // A new layout starts in the loading state and does not touch any content view.
        show(null, "加载中...", false);
    }

    public TextView getReloadingTextView() {
        return mReloading;
    }

    public void setOnStartLoading(View content) {
        show(content, "加载中...", false);
    }

    public void setOnStopLoading(Context context, View content) {
        // Passing null content only hides this layout.
        setVisibility(GONE);
        if (content != null) {
            content.setVisibility(VISIBLE);
        }
    }

    public void setOnLoadingError(Context context, View content) {
        show(content, "加载失败", true);
    }

    /**
     * This is the shared path for the loading and error states. The spinner and the reload prompt
     * are always shown opposite to each other, and any non-null content view is hidden.
     */
    private void show(View content, String message, boolean error) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(error ? GONE : VISIBLE);
        mMessage.setText(message);
        mReloading.setVisibility(error ? VISIBLE : GONE);
        if (content != null) {
            content.setVisibility(GONE);
        }
    }
}
