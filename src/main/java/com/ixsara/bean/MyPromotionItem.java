/*
 * Immutable pair of a promoted member's name and that member's points, fixed in the constructor.
 */
package com.ixsara.bean;

/**
 * 我的推广：被推广的会员及其积分
 */
public class MyPromotionItem {

    private String spreaded_member_name;
    private String mPoint;

    /**
     * Both values are stored as given, and nulls are allowed.
     */
    public MyPromotionItem(String spreaded_member_name, String mPoint) {
        this.spreaded_member_name = spreaded_member_name;
        this.mPoint = mPoint;
    }

    public String getSpreaded_member_name() {
        return spreaded_member_name;
    }

    public String getmPoint() {
        return mPoint;
    }
}
