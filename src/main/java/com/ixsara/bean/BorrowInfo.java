/*
 * Serializable carrier for a borrower's name, phone, email and code, so the whole object can
 * travel as one Intent or Bundle extra.
 */
package com.ixsara.bean;

import java.io.Serializable;

/**
 * 借款人信息：借款第一步填写，传给申请页
 */
public class BorrowInfo implements Serializable {

    /**
     * All four fields stay null until their setters run, and the getters return them unchanged
     * with no checks.
     */
    private String member_name;
    private String phone;
    private String email;
    private String code;

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
