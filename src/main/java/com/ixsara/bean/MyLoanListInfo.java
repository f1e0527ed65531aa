/*
 * Mutable row for the user's borrow list, read by MyLoanBorrowAdapter. Every field is a string.
 * amount, amount_yes and amount_total are parsed with Double.valueOf there, so they must hold
 * numeric text.
 */
package com.ixsara.bean;

/**
 * 我的借款列表项
 */
public class MyLoanListInfo {
    /**
     * Sent as the "id" extra to MyLoanBorrowDetailActivity from the detail link.
     */
    private String id;
    private String name;
    private String status;
    private String status_name;
    /**
     * Parsed and shown with two decimals, for example "5000" becomes "5000.00".
     */
    private String amount;
    /**
     * Paired with amount_yes in the "已还/应还" line shown for every list status except "2".
     */
    private String amount_total;
    private String amount_yes;
    private String add_time;
    private String category_type;
    /**
     * Shown followed by "%" as the bid progress for list status "2".
     */
    private String category_id;
    /**
     * Shown with expire_time for list statuses "3" and "4". Other lists show add_time instead.
     */
    private String reverify_time;
    private String expire_time;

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

    public String getStatus() {
        return status;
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

    public String getAmount_total() {
        return amount_total;
    }

    public void setAmount_total(String amount_total) {
        this.amount_total = amount_total;
    }

    public String getAmount_yes() {
        return amount_yes;
    }

    public void setAmount_yes(String amount_yes) {
        this.amount_yes = amount_yes;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setCategory_type(String category_type) {
        this.category_type = category_type;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getReverify_time() {
        return reverify_time;
    }

    public void setReverify_time(String reverify_time) {
        this.reverify_time = reverify_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }
}
