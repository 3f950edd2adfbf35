package com.zalvelin.hyhuo;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.zalvelin.hyhuo.api.download.VideoDownloader;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.stubs.ApiServer;
import com.zalvelin.hyhuo.stubs.MediaStoreProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the server replacement in-process and the device's media folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;
    protected Application app;
    protected File deviceVideos;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("hyhuo.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpDevice() throws Exception {
        // The app's singletons keep the database and folders of the test that made them.
        for (Class<?> c : new Class<?>[]{VideoDb.class, VideoDownloader.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deviceVideos = new File(app.getCacheDir(), "DCIM");
        deviceVideos.mkdirs();
        MediaStoreProvider.register(deviceVideos);
    }

    /** Runs the main looper until the condition holds, while the app's worker threads answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
