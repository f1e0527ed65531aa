package com.ixsara;

import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** The fragments register themselves on EventBus's default instance and never leave: a test's end does it. */
public final class Subscribers {

    public static void unregisterFragments() throws Exception {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Fragment) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }
}
