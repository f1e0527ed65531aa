/*
 * Holds a single point record as three strings (name, points and time), each stored and returned
 * unchanged by its getter and setter.
 */
package com.ixsara.bean;

/**
 * 我的积分记录
 */
public class MyPointRecordInfo {

    /**
     * Package-private, so classes in com.ixsara.bean can read or write these fields without the
     * accessors.
     */
    String record_name, record_point, record_time;

    public String getRecord_name() {
        return record_name;
    }

    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }

    public String getRecord_point() {
        return record_point;
    }

    public void setRecord_point(String record_point) {
        this.record_point = record_point;
    }

    public String getRecord_time() {
        return record_time;
    }

    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

}
