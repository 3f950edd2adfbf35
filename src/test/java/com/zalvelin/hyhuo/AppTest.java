package com.zalvelin.hyhuo;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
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
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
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

    /** Like waitFor, but lets the app's delayed messages fall due too. */
    protected static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** A loopback server for one path: keeps each request's body and answers with what reply gives. */
    protected static HttpServer host(String path, final List<String> bodies, final Callable<byte[]> reply)
            throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
                bodies.add(in.hasNext() ? in.next() : "");
                try {
                    byte[] body = reply.call();
                    ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    ex.getResponseBody().write(body);
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    ex.close();
                }
            }
        });
        s.start();
        return s;
    }

    /** The app's address for both of its servers, while a test points it at its own host. */
    protected static void pointAppAt(HttpServer s) {
        System.setProperty("hyhuo.server", s == null ? server.url() : "http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
