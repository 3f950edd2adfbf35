package com.zalvelin.hyhuo;

import android.content.Intent;
import android.os.Looper;

import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.activity.WelcomeActivity;
import com.zalvelin.hyhuo.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launch registers the device once, then opens the home screen after a second. */
public class LaunchTest extends AppTest {
    @Test
    public void firstLaunchRegistersThenOpensHome() throws Exception {
        final ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PrefUtil.getString2("UUID").isEmpty();
            }
        });
        assertFalse(PrefUtil.getString2("create_time").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}
