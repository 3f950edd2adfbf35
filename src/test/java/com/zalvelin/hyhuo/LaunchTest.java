/*
 * Checks the welcome screen's registration. On a first launch it stores a UUID and a creation
 * time, then opens the home screen after one simulated second. When the endpoint replies with
 * something unusable, home still opens and no UUID is stored. launchAnswered points the app at a
 * stub endpoint, runs the launch, then decodes the posted body so tests can inspect the fields
 * that were sent.
 */
package com.zalvelin.hyhuo;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.activity.WelcomeActivity;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch registers the device once, then opens the home screen after a second. */
public class LaunchTest extends AppTest {
    @Test
    public void firstLaunchRegistersThenOpensHome() throws Exception {
        final ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A stored UUID means the registration reply was handled.
                return !PrefUtil.getString("UUID").isEmpty();
            }
        });
        assertFalse(PrefUtil.getString("create_time").isEmpty());
        // Home opens only once this simulated second has passed, and the welcome screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    /** Launches against a user/useradd that answers reply; the home screen must still open. Returns the fields sent. */
    private static Map<String, String> launchAnswered(final String reply) throws Exception {
        // Filled on the stub's thread, hence a thread-safe list.
        List<String> bodies = new CopyOnWriteArrayList<String>();
        HttpServer s = host("/user/useradd", bodies, new Callable<byte[]>() {
            public byte[] call() {
                return reply.getBytes();
            }
        });
        pointAppAt(s);
        try {
            final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            settle(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(w).peekNextStartedActivity() != null;
                }
            });
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(w).getNextStartedActivity().getComponent().getClassName());
            // A failed reply stores no UUID.
            assertTrue(PrefUtil.getString("UUID").isEmpty());
        } finally {
            pointAppAt(null);
            s.stop(0);
        }
        // The body has the form params=…; the prefix is stripped, then the rest is URL-decoded,
        // Base64-decoded and parsed as a JSON string map.
        String params = URLDecoder.decode(bodies.get(0).substring("params=".length()), "UTF-8");
        return new Gson().fromJson(new String(Base64.getDecoder().decode(params), "UTF-8"),
                new TypeToken<Map<String, String>>() {}.getType());
    }

    @Test
    public void failedRegistrationStillOpensHomeAndWasSentWithDeviceAndSignature() throws Exception {
        // With an empty reply, uuid and channel go out empty, and crypt is the MD5 of the app's
        // crypt string resource.
        Map<String, String> sent = launchAnswered("");
        assertEquals("", sent.get("uuid"));
        assertEquals("", sent.get("channel"));
        assertEquals(ApiClient.md5(app.getString(R.string.crypt)), sent.get("crypt"));
        // An error_code reply must likewise open home and leave the UUID empty.
        launchAnswered("{\"error_code\":2}");
    }
}
