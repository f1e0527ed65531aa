/*
 * Selection callback receiving the layout and the list of selected positions.
 */
package com.ixsara.view.flowlayout;

import java.util.List;

/**
 * 选中效果接口
 */

public interface OnTagSelectListener {
	void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
