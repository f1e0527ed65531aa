/*
 * Message carried on EventBus. Subscribers branch on the action string, for example "refreshmall"
 * posted by OrderConfirmActivity.
 */
package com.ixsara.bean;

import android.os.Bundle;

/**
 * EventBus 消息：动作名和附带数据
 */
public class EventObject {

    private String action;
    private Bundle data;

    /**
     * data stays null with this constructor, so subscribers must null-check getData.
     */
    public EventObject(String action) {
        this.action = action;
    }

    public EventObject(String action, Bundle data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public Bundle getData() {
        return data;
    }
}
