package com.ixsara.bean;

/**
 * 积分商城信息（这里只用作类型）
 */
public class IntegralMallInfo {
}
