/*
 * Holds one InvestmentListInfo, set by the constructor or setter and read back through getSign; it
 * has no other behavior.
 */
package com.ixsara.event;

import com.ixsara.bean.InvestmentListInfo;

public class LoanClickEvent {
    public InvestmentListInfo getSign() {
        return sign;
    }

    public void setSign(InvestmentListInfo sign) {
        this.sign = sign;
    }

    public LoanClickEvent(InvestmentListInfo sign) {
        this.sign = sign;
    }

    private InvestmentListInfo sign;

}
