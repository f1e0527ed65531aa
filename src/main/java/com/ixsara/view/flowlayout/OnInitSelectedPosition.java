/*
 * Answers, for each position index, whether that tag starts out selected.
 */
package com.ixsara.view.flowlayout;

/**
 * 设置初始化选中效果接口
 */
public interface OnInitSelectedPosition {
	public boolean isSelectedPosition(int position);
}
