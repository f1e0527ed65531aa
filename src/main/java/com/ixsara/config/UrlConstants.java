/*
 * Builds each server endpoint URL as a constant by appending a fixed path to one host string. The
 * host is read only once, when the class is first loaded, so setting the property later leaves
 * every constant unchanged. Each path is appended without a leading slash, so a host given through
 * the property must end with '/'. If the property is unset, a built-in default host is used.
 */
package com.ixsara.config;

/**
 * 服务器地址：主机由系统属性 ixsara.host 设定
 */
public class UrlConstants {

    /**
     * System.getProperty returns the second argument when the property is missing, so HOST is
     * never null. Every constant below copies this value during class initialization.
     */
    public static final String HOST = System.getProperty("ixsara.host", "http://127.0.0.1:8080/");

    public static final String LOGIN = HOST + "member/login";
    public static final String REG_SMS = HOST + "sms/send";
    public static final String BORROW_APPLY = HOST + "borrow/apply";
    public static final String LOAN_UPLOADFILE = HOST + "borrow/uploadfile";
    public static final String MYLOAN_APPLICATION_LIST = HOST + "myloan/application/list";
    public static final String MYLOAN_APPLICATION_LIST_DETAILS = HOST + "myloan/application/details";
    public static final String MYLOAN_LIST = HOST + "myloan/list";
    public static final String MYLOAN_LOAN_CANCEL = HOST + "myloan/cancel";
    public static final String MYLOAN_REPAYINFOLIST = HOST + "myloan/repayinfolist";
    public static final String REDPACLISTPAGE = HOST + "redpac/listpage";
    public static final String couponsRedpacListData = HOST + "redpac/coupons";
    public static final String INTEGRAL_MALL_GOODS_LIST = HOST + "mall/goods/list";
    public static final String INTEGRAL_MALL_GOODS_GETONE = HOST + "mall/goods/getone";
    public static final String INTEGRAL_MALL_GOODS_CONVERT = HOST + "mall/goods/convert";
    public static final String MEMBER_APPROVE = HOST + "member/approve";
    public static final String MEMBER_YIBAO_REGISTERED = HOST + "member/yibao";
    public static final String BORROW_TYPE_LIST = HOST + "borrow/types";
    public static final String AREA_PROVINCE_LIST = HOST + "area/provinces";
    public static final String AREA_CITY_LIST = HOST + "area/cities";
    public static final String MYLOAN_REPAYMENT_PLAN = HOST + "myloan/repayplan";
    public static final String MYLOAN_PAYMENTS = HOST + "myloan/payments";
    public static final String MYLOAN_REPAY_DETAILS = HOST + "myloan/repaydetails";
    public static final String MYLOAN_REPAY = HOST + "myloan/repay";
}
