/*
 * Mutable record of one loan application row. MyLoanApplicationAdapter reads its id, name, amount,
 * period_name, status_name and add_time. The raw status and period values sit beside their display
 * names, and all fields are strings that are null until set.
 */
package com.ixsara.bean;

/**
 * 我的借款申请
 */
public class MyLoanApplicationInfo {

    /**
     * Passed to ckeckDetails when the row's details link is tapped.
     */
    private String id;
    private String name;
    private String status;
    /**
     * This is the text shown in the list; the raw status is kept separately.
     */
    private String status_name;
    /**
     * Displayed after "￥" exactly as stored, so no numeric format is required here.
     */
    private String amount;
    private String period;
    /**
     * Display text for the period, shown instead of the raw period value.
     */
    private String period_name;
    private String apr;
    private String areas;
    private String add_time;
    private String type;
    private String member_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriod_name() {
        return period_name;
    }

    public void setPeriod_name(String period_name) {
        this.period_name = period_name;
    }

    public void setApr(String apr) {
        this.apr = apr;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }
}
