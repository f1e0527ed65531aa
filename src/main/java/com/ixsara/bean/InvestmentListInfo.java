/*
 * State for one investment list entry: status strings, an end time string, and the
 * CountDownTimerBiao attached to this entry. Keeping the timer on the item lets any code that
 * binds the item reach the same timer each time.
 */
package com.ixsara.bean;

import com.ixsara.view.CountDownTimerBiao;

/**
 * 投资列表的一项：状态、追加状态、截止时间和它的倒计时
 */
public class InvestmentListInfo {

    private String status;
    private String additionalStatus;
    /**
     * Stored as raw text; nothing here parses it into a time.
     */
    private String endtime;
    /**
     * Null until setCountDownTimerBiao is called, so readers must check before using it.
     */
    private CountDownTimerBiao countDownTimerBiao;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdditionalStatus() {
        return additionalStatus;
    }

    public void setAdditionalStatus(String additionalStatus) {
        this.additionalStatus = additionalStatus;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public CountDownTimerBiao getCountDownTimerBiao() {
        return countDownTimerBiao;
    }

    public void setCountDownTimerBiao(CountDownTimerBiao countDownTimerBiao) {
        this.countDownTimerBiao = countDownTimerBiao;
    }
}
