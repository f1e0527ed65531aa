/*
 * Mutable repayment record: loan name, period number, principal, interest and total paid,
 * remaining balance, repayment time and status name. Each field has a getter and a setter and is
 * null until set.
 */
package com.ixsara.bean;

/**
 * 还款记录
 */
public class MyLoanPaymentsInfo {
    private String loan_name;
    private String period_no;
    /**
     * Amounts are kept as strings, so any arithmetic or formatting must be done by the caller.
     */
    private String principal_yes;
    private String interest_yes;
    /**
     * Stored independently of principal_yes and interest_yes; nothing here checks that the parts
     * add up to the total.
     */
    private String amount_yes;
    private String balance_amount;
    /**
     * Raw text from the source, with no date parsing done here.
     */
    private String repay_time_yes;
    private String status_name;

    public String getLoan_name() {
        return loan_name;
    }

    public void setLoan_name(String loan_name) {
        this.loan_name = loan_name;
    }

    public String getPeriod_no() {
        return period_no;
    }

    public void setPeriod_no(String period_no) {
        this.period_no = period_no;
    }

    public String getPrincipal_yes() {
        return principal_yes;
    }

    public void setPrincipal_yes(String principal_yes) {
        this.principal_yes = principal_yes;
    }

    public String getInterest_yes() {
        return interest_yes;
    }

    public void setInterest_yes(String interest_yes) {
        this.interest_yes = interest_yes;
    }

    public String getAmount_yes() {
        return amount_yes;
    }

    public void setAmount_yes(String amount_yes) {
        this.amount_yes = amount_yes;
    }

    public String getBalance_amount() {
        return balance_amount;
    }

    public void setBalance_amount(String balance_amount) {
        this.balance_amount = balance_amount;
    }

    public String getRepay_time_yes() {
        return repay_time_yes;
    }

    public void setRepay_time_yes(String repay_time_yes) {
        this.repay_time_yes = repay_time_yes;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }
}
