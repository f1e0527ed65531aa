package com.ixsara;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixsara.activity.BeforeLoginActivity;
import com.ixsara.v5yibao.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server in this JVM, waiting for its answers on the main
 * looper, and a login as the user does it.
 */
public final class AppHarness {

    /**
     * One server serves the whole JVM. Each test gets the same instance back, reset to the seed.
     */
    private static StubServer server;

    /**
     * Starts the server once, points the app at it, and puts its state back to the seed. Screens
     * that earlier tests left undestroyed are still on EventBus's default instance, so they are
     * taken off it here.
     */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
            // Set only on the first call, so every later test talks to the same address.
            System.setProperty("ixsara.host", server.baseUrl());
        }
        server.reset();
        // Reads a private field of EventBus by name. If the library renames it, this fails with
        // NoSuchFieldException.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied first because unregister changes this map. Iterating the live key
        // set while unregistering would throw ConcurrentModificationException.
        for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle before each check so posted callbacks run. The sleep gives the HTTP threads
            // time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Drags a finger down (a pull down at the top) or up (a pull up at the bottom) over the view. */
    public static void pull(View view, boolean down) {
        long time = SystemClock.uptimeMillis();
        // The y coordinates run 100 to 700 for a pull down, reversed for a pull up. That is 600 px
        // in two moves, with the midpoint at 400.
        float from = down ? 100 : 700;
        float to = down ? 700 : 100;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            // All events share the down time, are spaced 10 ms apart, use x = 100 and have no meta
            // state.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    /** Types the phone and password into BeforeLoginActivity and waits for it to finish or toast. */
    public static BeforeLoginActivity login(String phone, String password) throws Exception {
        final BeforeLoginActivity activity = Robolectric.buildActivity(BeforeLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // A toast left from earlier in the same test ends this wait at once. Callers that log in
        // more than once reset ShadowToast first.
        waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }
}
