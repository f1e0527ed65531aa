/*
 * Holds one row of a loan repayment plan as plain strings: id and status codes, the period number
 * and name, amounts, interest, late days and a repayment date. Each private field has a getter and
 * setter that store and return the value unchanged, with no parsing, validation or default. Every
 * field therefore stays null until its setter is called. Callers that need numbers or dates must
 * convert the strings themselves.
 */
package com.ixsara.bean;

public class MyLoanRepaymentPlanInfo {
    private String id;
    private String status;
    private String period_no;
    private String interest_yes;
    private String principal_yes;
    private String repay_type;

    /**
     * The second group holds display text such as status_name and period_name next to the codes in
     * the first group, but nothing here links them, so calling setStatus leaves status_name as it
     * was.
     */
    private String loan_name;
    private String status_name;
    /**
     * amount, interest and late_day are strings, so sums or comparisons need conversion by the
     * caller; compared as text, "10" sorts before "9".
     */
    private String amount;
    private String interest;
    private String late_day;
    private String repay_time_date;
    private String period_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPeriod_no() {
        return period_no;
    }

    public void setPeriod_no(String period_no) {
        this.period_no = period_no;
    }

    public String getInterest_yes() {
        return interest_yes;
    }

    public void setInterest_yes(String interest_yes) {
        this.interest_yes = interest_yes;
    }

    public String getPrincipal_yes() {
        return principal_yes;
    }

    public void setPrincipal_yes(String principal_yes) {
        this.principal_yes = principal_yes;
    }

    public String getRepay_type() {
        return repay_type;
    }

    public void setRepay_type(String repay_type) {
        this.repay_type = repay_type;
    }

    public String getLoan_name() {
        return loan_name;
    }

    public void setLoan_name(String loan_name) {
        this.loan_name = loan_name;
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

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getLate_day() {
        return late_day;
    }

    public void setLate_day(String late_day) {
        this.late_day = late_day;
    }

    public String getRepay_time_date() {
        return repay_time_date;
    }

    public void setRepay_time_date(String repay_time_date) {
        this.repay_time_date = repay_time_date;
    }

    public String getPeriod_name() {
        return period_name;
    }

    public void setPeriod_name(String period_name) {
        this.period_name = period_name;
    }
}
