package com.ixsara.bean;

/**
 * 商品信息（这里只用作类型）
 */
public class GoodInfo {
}
