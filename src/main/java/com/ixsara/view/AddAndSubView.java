package com.ixsara.view;

/**
 * 数量加减控件（这里只用作类型）
 */
public class AddAndSubView {
}
