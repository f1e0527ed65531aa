/*
 * Click callback receiving the layout, the clicked child view and its position.
 */
package com.ixsara.view.flowlayout;

import android.view.View;

/**
 * 点击事件标签接口
 */

public interface OnTagClickListener {
	void onItemClick(FlowTagLayout parent, View view, int position);
}
