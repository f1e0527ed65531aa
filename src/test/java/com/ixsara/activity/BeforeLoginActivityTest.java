/*
 * Checks the login screen against the server's seed. The right password finishes the screen,
 * stores a non-empty token and posts exactly one EventObject whose action is login. A wrong
 * password shows the server's message, leaves the screen open and keeps the token empty. An empty
 * password is refused with a local prompt, and no event is posted.
 */
package com.ixsara.activity;

import com.ixsara.AppHarness;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UserConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeforeLoginActivityTest {

    private final List<String> actions = new ArrayList<String>();

    /**
     * EventBus finds this handler by its name once setUp registers the test, so each action posted
     * during a test is appended here in order.
     */
    public void onEventMainThread(EventObject object) {
        actions.add(object.getAction());
    }

    @Before
    public void setUp() throws Exception {
        // server() takes every subscriber off the default bus, so it must run before this test
        // registers itself.
        AppHarness.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void loginStoresTheTokenAndPostsLogin() throws Exception {
        BeforeLoginActivity activity = AppHarness.login("13800000001", "123456");

        assertTrue(activity.isFinishing());
        assertFalse(UserConfig.getInstance().getLoginToken(activity).isEmpty());
        assertEquals("[login]", actions.toString());
    }

    @Test
    public void wrongPasswordShowsTheServersDescription() throws Exception {
        BeforeLoginActivity activity = AppHarness.login("13800000001", "wrong");

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("", UserConfig.getInstance().getLoginToken(activity));
    }

    @Test
    public void emptyPasswordIsNotSent() throws Exception {
        BeforeLoginActivity activity = AppHarness.login("13800000001", "");

        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(actions.isEmpty());
    }
}
