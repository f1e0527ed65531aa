/*
 * Holds one point record together with order details: record name, points and time, plus price,
 * attributes, quantity, send status, address and remark, all as strings. Each field has a getter
 * and setter that pass the value through unchanged.
 */
package com.ixsara.bean;

public class MyPointRecordDHInfo {

    /**
     * These three fields are package-private while those below are public, so any code can read or
     * write the public ones directly without going through the setters.
     */
    String record_name, record_point, record_time;
    /**
     * The first three field names match MyPointRecordInfo, but this class does not extend it, so
     * one type cannot be used where the other is expected.
     */
    public String goods_price, goods_attr, number;
    public String send_status, address, order_remark;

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

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_attr() {
        return goods_attr;
    }

    public void setGoods_attr(String goods_attr) {
        this.goods_attr = goods_attr;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSend_status() {
        return send_status;
    }

    public void setSend_status(String send_status) {
        this.send_status = send_status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrder_remark() {
        return order_remark;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }
}
