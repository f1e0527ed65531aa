/*
 * Runs as a standalone program that JUnit drives. main hands this class to JUnit, and its single
 * test does the work: it may log in first, then starts the activity named by system properties
 * with string extras. It waits for the app's HTTP pool to go quiet, lays the window out at
 * 720x1280, prints the visible texts and writes a PNG. The login runs before the activity is
 * built, so a token it stores is already in place when the screen loads. The exit code is 0 only
 * when the test passed.
 */
package com.ixsara;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command: Robolectric stands for Android and runs one activity of
 * the app against the server that ixsara.host names. Settings: activity (class name, default the
 * launcher), extras (key=value,key=value), login (phone:password, logged in first through
 * BeforeLoginActivity). It prints the texts the window shows and saves a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    public static void main(String[] args) {
        // runClasses adds no listener, so failures show up only through the print below.
        Result result = JUnitCore.runClasses(AppRunner.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        // The exit status lets a calling script tell a passing run from a failing one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            // The split is at the first colon, so the password may contain colons: "139:a:b" logs
            // in phone 139 with password a:b. A value without any colon skips login entirely. A
            // refused login is reported, and the run still goes on to the activity.
            Activity activity = AppHarness.login(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            System.out.println("login: " + (activity.isFinishing() ? "done" : "refused"));
        }
        Class<?> type = Class.forName(System.getProperty("activity", "com.ixsara.activity.MainActivity"));
        Intent intent = new Intent();
        // Every extra is put as a String. The split is at the first '=', so "id=a=b" stores id as
        // "a=b". Pieces without '=' are skipped, which includes the single empty piece from an
        // unset property.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        // Waiting here lets responses that arrive after setup reach the views before anything is
        // measured, printed or drawn.
        settle();

        View decorView = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        // Exact specs give the tree and the bitmap a known 720x1280 size. draw below needs this
        // layout pass, or the views would paint at their unlaid size.
        decorView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decorView.layout(0, 0, width, height);
        System.out.println("== " + type.getSimpleName());
        printTexts(decorView);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /** Runs the main looper until no request is under way, for at most fifteen seconds. */
    private static void settle() throws Exception {
        // Quiet means the HTTP client's pool has no active thread. Ten quiet checks in a row,
        // about 50 ms apart, end the wait, and any busy check resets the count, so a response that
        // starts another request keeps the loop going. After fifteen seconds the method returns
        // without failing.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.getClient().getThreadPool();
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden container
        // skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too. Empty text falls back to the hint printed
            // in brackets, and a view with neither text nor hint prints nothing.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
