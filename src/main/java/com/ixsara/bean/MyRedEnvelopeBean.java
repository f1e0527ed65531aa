/*
 * Mutable red-envelope record. Ids and status are ints, while amounts, times and names are
 * strings. It also has a boolean isSelect flag that defaults to false and is changed only through
 * setIsSelect.
 */
package com.ixsara.bean;

/**
 * 我的红包
 */
public class MyRedEnvelopeBean {

    /**
     * Int fields default to 0 until set, so a status of 0 cannot be told apart from one that was
     * never set.
     */
    private int id, member_id, status, category_bounty_type;
    /**
     * amount and amount_min are text, so comparing them needs parsing by the caller. end_time is
     * likewise unparsed.
     */
    private String amount, amount_min, add_time, end_time, upd_time, category_id, category_name,
            category_remark, member_name, queryType, serial_id, status_name, apr;
    /**
     * Local selection flag, separate from status. It is false for each new instance.
     */
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCategory_bounty_type(int category_bounty_type) {
        this.category_bounty_type = category_bounty_type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount_min() {
        return amount_min;
    }

    public void setAmount_min(String amount_min) {
        this.amount_min = amount_min;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setUpd_time(String upd_time) {
        this.upd_time = upd_time;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_remark(String category_remark) {
        this.category_remark = category_remark;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getSerial_id() {
        return serial_id;
    }

    public void setSerial_id(String serial_id) {
        this.serial_id = serial_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public void setApr(String apr) {
        this.apr = apr;
    }

    /**
     * Returns the flag exactly as last set; nothing in this class toggles it.
     */
    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
