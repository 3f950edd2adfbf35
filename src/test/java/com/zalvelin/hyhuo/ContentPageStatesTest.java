/*
 * Checks that content pages switch among their four child views as replies fail, don't parse, or
 * succeed. A loopback server answers every path with a fixed non-JSON body and a status chosen per
 * call, and the app is pointed at it through the hyhuo.server property. The hook after each test
 * restores the shared stub server and stops this one. The visible state is read as the index of
 * the first visible child of the page container.
 */
package com.zalvelin.hyhuo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvelin.hyhuo.activity.Demo1Activity;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.fragment.Demo1Fragment;
import com.zalvelin.hyhuo.fragment.FragmentFactory;
import com.zalvelin.hyhuo.util.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The demo pages and the content page's error paths: replies that fail or don't parse, and the reload control. */
public class ContentPageStatesTest extends AppTest {
    /**
     * Child indexes in the order the tests expect the content page to hold its state views;
     * shown() returns one of them.
     */
    private static final int SUCCESS = 0, LOADING = 1, ERROR = 2, EMPTY = 3;
    /**
     * volatile because the handler reads it on the HTTP server's thread while badServer writes it
     * on the test thread.
     */
    private static volatile int status;
    private HttpServer bad;

    /** Points the app at a server answering every call with the given status and a body that isn't JSON. */
    private void badServer(int code) throws IOException {
        status = code;
        // Created once per test. Later calls only change status, which the handler reads on each
        // request, so badServer(500) after badServer(200) needs no restart.
        if (bad == null) {
            bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            bad.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    byte[] body = "<html>oops".getBytes("UTF-8");
                    ex.sendResponseHeaders(status, body.length);
                    ex.getResponseBody().write(body);
                    ex.close();
                }
            });
            bad.start();
        }
        System.setProperty("hyhuo.server", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
    }

    @After
    public void goodServer() {
        System.setProperty("hyhuo.server", server.url());
        if (bad != null) bad.stop(0);
    }

    private static int shown(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getVisibility() == View.VISIBLE) return i;
        }
        // Returns -1 when nothing is visible. That matches no state, so waitShown keeps polling
        // until it times out.
        return -1;
    }

    private static void waitShown(final ViewGroup page, final int state) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(page) == state;
            }
        });
    }

    private static ViewGroup homePage(final HomeActivity home) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.recyclerView) != null;
            }
        });
        // The grid sits two levels below the page container whose children are the state views.
        return (ViewGroup) home.findViewById(R.id.recyclerView).getParent().getParent();
    }

    private static void reload(ViewGroup page) {
        page.getChildAt(ERROR).findViewById(R.id.btn_reload).performClick();
        // The click switches the page to loading at once, before any reply arrives.
        assertEquals(LOADING, shown(page));
    }

    @Test
    public void unparseableUseraddShowsErrorAndReloadRetries() throws Exception {
        badServer(200);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewGroup page = homePage(home);
        waitShown(page, ERROR);
        // Points back at the good stub before retrying, so the reload gets parseable replies.
        System.setProperty("hyhuo.server", server.url());
        reload(page);
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12;
            }
        });
        assertEquals(SUCCESS, shown(page));
        // A load that succeeded after the retry leaves a non-empty UUID preference.
        assertFalse(PrefUtil.getString("UUID").isEmpty());
    }

    @Test
    public void unparseableOrFailedVideolistShowsError() throws Exception {
        // A UUID is stored up front, so this test fails the video list request rather than the one
        // that sets the UUID.
        PrefUtil.putString("UUID", "u-test");
        badServer(200);
        ViewGroup page = homePage(Robolectric.buildActivity(HomeActivity.class).setup().get());
        waitShown(page, ERROR);
        // The retry now gets status 500 instead of an unparseable body, and it must also end on
        // the error view.
        badServer(500);
        reload(page);
        waitShown(page, ERROR);
    }

    @Test
    public void demoPagesShowTheContentPageStates() throws Exception {
        Demo1Activity demo = Robolectric.buildActivity(Demo1Activity.class).setup().get();
        // The demo activity hides the home title bar. Its page starts in loading and settles on
        // empty with its own empty text.
        assertEquals(View.GONE, demo.findViewById(R.id.rl_home_title).getVisibility());
        ViewGroup page = (ViewGroup) ((ViewGroup) demo.findViewById(R.id.fl_home_content)).getChildAt(0);
        assertEquals(LOADING, shown(page));
        waitShown(page, EMPTY);
        assertEquals("asdasd", ((TextView) page.findViewById(R.id.tv_empty)).getText().toString());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment demo1 = new Demo1Fragment(), demo2 = FragmentFactory.create(1, null);
        // commitNow builds both fragment views at once, so getView() is non-null for the asserts
        // that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, demo1)
                .add(android.R.id.content, demo2).commitNow();
        ViewGroup page1 = (ViewGroup) demo1.getView();
        assertEquals(LOADING, shown(page1));
        waitShown(page1, SUCCESS);
        // The page made by FragmentFactory for index 1 shows the default empty text.
        assertEquals("暂无数据", ((TextView) demo2.getView().findViewById(R.id.tv_empty)).getText().toString());
    }
}
