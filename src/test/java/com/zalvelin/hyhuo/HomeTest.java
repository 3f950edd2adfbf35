/*
 * Drives the real home screen under Robolectric, checking category picks, grid paging, the
 * registration retry, the forced update, back-to-exit and the Wi-Fi flag. Most tests begin with
 * startHome, which stores a UUID, builds HomeActivity and waits for three menu rows and a first
 * page of 12 videos. The helpers menu, grid and count look views up again on each call, so they
 * always see the current screen. Replies arrive on other threads, so waits pair waitFor on a
 * condition with idle, which moves the paused main looper's clock so timers and delayed posts can
 * fire.
 */
package com.zalvelin.hyhuo;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.activity.WelcomeActivity;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.newversion.VersionService;
import com.zalvelin.hyhuo.util.FileUtil;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.widget.NewVersionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A later launch, categories, the video grid, the update, back to exit, the network state and the grid's paging rules, on the real home screen. */
public class HomeTest extends AppTest {
    /**
     * Set by startHome or by a test that builds HomeActivity itself; every view helper reads from
     * it.
     */
    private HomeActivity home;

    /**
     * With a UUID already stored, the screen starts as after an earlier registration. The wait
     * needs exactly 3 menu rows and 12 grid items, so each test starts from a loaded first page.
     */
    private void startHome() throws Exception {
        PrefUtil.putString("UUID", "u-test");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu().getChildCount() == 3 && grid() != null && count() == 12;
            }
        });
    }

    private ListView menu() {
        return (ListView) home.findViewById(R.id.lv_menu);
    }

    private RecyclerView grid() {
        return (RecyclerView) home.findViewById(R.id.recyclerView);
    }

    private int count() {
        // Returns -1 while no adapter is bound, so a condition such as count() == 12 stays false
        // instead of throwing before the first page arrives.
        return grid().getAdapter() == null ? -1 : grid().getAdapter().getItemCount();
    }

    private void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs whatever falls due; it does
        // not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ViewGroup content() {
        return (ViewGroup) home.findViewById(android.R.id.content);
    }

    /** Scrolls the grid from the top to its last item; returns once any page it asked for came back. */
    private void scrollToEnd() throws Exception {
        final ViewGroup content = content();
        // Jumping to position 0 and then smooth-scrolling to the last item puts the grid through
        // its scroll states, which is what makes it ask for the next page.
        grid().scrollToPosition(0);
        idle(500);
        grid().smoothScrollToPosition(count() - 1);
        idle(2000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the content view's last child is not visible; tests take that
                // as the sign that the requested page has been handled.
                return content.getChildAt(content.getChildCount() - 1).getVisibility() != View.VISIBLE;
            }
        });
    }

    private void pick(final int row, final int expected) throws Exception {
        // The row is clicked directly, and the wait needs exactly expected items; for example, 5
        // for row 1 shows that the grid was rebuilt rather than left at 12.
        menu().getChildAt(row).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count() == expected;
            }
        });
    }

    @Test
    public void laterLaunchSkipsRegistration() throws Exception {
        // A UUID stored before the welcome screen starts makes this a later launch.
        PrefUtil.putString("UUID", "u-old");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // One simulated second is enough for the welcome screen to start HomeActivity.
        idle(1000);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The real sleep and the idle give any background reply time to land, so an unchanged UUID
        // shows that none replaced it.
        Thread.sleep(300);
        idle(100);
        assertEquals("u-old", PrefUtil.getString("UUID"));
    }

    @Test
    public void pickingCategorySetsTitleHighlightsRowAndReloadsGrid() throws Exception {
        startHome();
        assertEquals("风景", ((TextView) menu().getChildAt(0).findViewById(R.id.tv_menu)).getText().toString());
        // Row 1's category has 5 videos, not 12, so reaching that count proves the grid was
        // reloaded for the pick.
        pick(1, 5);
        // The title is the label inside the drawer's open button and must now show row 1's
        // category.
        TextView title = (TextView) home.findViewById(R.id.ll_menu_open).findViewById(R.id.tv_menu);
        assertEquals("动物", title.getText().toString());
        // The picked row takes the highlight color, while row 0 must show opaque white.
        assertEquals(0xFFFF4834, ((TextView) menu().getChildAt(1).findViewById(R.id.tv_menu)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) menu().getChildAt(0).findViewById(R.id.tv_menu)).getCurrentTextColor());
    }

    @Test
    public void gridShowsPageOneAndScrollingNearTheEndLoadsTheNext() throws Exception {
        startHome();
        // The grid's parent container must be shown once the data is in.
        assertEquals(View.VISIBLE, ((View) grid().getParent()).getVisibility());
        scrollToEnd();
        // 24 = 12 from page one + 12 from page two, loaded by reaching the end once.
        assertEquals(24, count());
    }

    @Test
    public void emptyPageStopsPagingAndCategoryChangeRestartsAtPageOne() throws Exception {
        startHome();
        scrollToEnd();
        scrollToEnd();
        // Pages one to three: 12 × 3 = 36.
        assertEquals(36, count());
        // Counted before the empty page so that the single view it adds can be detected.
        int overlays = content().getChildCount();
        scrollToEnd(); // page 4 is empty
        // The empty page adds exactly one view to the content and no items.
        assertEquals(overlays + 1, content().getChildCount());
        assertEquals(36, count());
        scrollToEnd();
        assertEquals("no request after an empty page", overlays + 1, content().getChildCount());
        // Switching back to row 0 resets the grid to its 12-item first page.
        pick(0, 12);
        scrollToEnd();
        scrollToEnd();
        // 26 = 12 from page one + 14 from the two pages fetched after it, so paging runs again
        // after the category change.
        assertEquals(26, count());
    }

    @Test
    public void unreadableRegistrationIsAskedAgainASecondLater() throws Exception {
        // A thread-safe list, because the stub records bodies on its own thread while the test
        // reads them.
        final List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer s = host("/user/useradd", asked, new Callable<byte[]>() {
            public byte[] call() {
                // The registration endpoint answers with an HTML page instead of the data it
                // should return.
                return "<html>busy</html>".getBytes();
            }
        });
        // The finally block restores the app's server and stops the stub even when an assertion
        // fails.
        pointAppAt(s);
        try {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return asked.size() > 0;
                }
            });
            for (int i = 0; i < 25; i++) { // let the replies reach the app
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            final int first = asked.size(); // the screen's request and its grid's
            // Another half second of real time, with the clock held, must bring no new request, so
            // the retry waits on the looper's clock.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(first, asked.size());
            // Moving the clock one second lets the delayed retry run; exactly one more request
            // must follow it.
            idle(1000);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return asked.size() == first + 1;
                }
            });
        } finally {
            pointAppAt(null);
            s.stop(0);
        }
    }

    @Test
    public void newerVersionForcesUpdateThroughVersionService() throws Exception {
        startHome();
        // The update dialog is the latest dialog once the first page has loaded, so a newer
        // version was found during startup.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NewVersionDialog);
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(View.GONE, d.findViewById(R.id.dialog_cancel).getVisibility());
        // The dialog can't be cancelled: the cancel button is gone and back leaves it showing.
        d.onBackPressed();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_ok).performClick();
        assertFalse(d.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VersionService.class.getName(), start.getComponent().getClassName());
        // The download URL, held in a static field of the service, is the server's address plus
        // media/app.apk.
        assertEquals(server.url() + "media/app.apk", VersionService.downloadUrl);
        // The started intent is run through a real service instance: created, then given
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(VersionService.class, start).create().startCommand(0, 1);
        // A one-element array, because the anonymous Callable can write to an outer local only
        // through a final reference; it carries the stopped intent out of the wait.
        final Intent[] stopped = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (stopped[0] = shadowOf(app).getNextStoppedService()) != null;
            }
        });
        assertEquals(VersionService.class.getName(), stopped[0].getComponent().getClassName());
        // The download must end up as update.apk in the app directory, at 19 bytes.
        assertEquals(19, new File(new FileUtil().getAppDir(), "update.apk").length());
        Intent install = shadowOf(app).getNextStartedActivity();
        // The started activity carries the APK MIME type, so it is the install screen.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Nothing draws here, so the drawer's slide is stepped the way drawing would. */
    private void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms cover about 960 ms of simulated time, with one computeScroll per
        // frame.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    @Test
    public void backClosesDrawerThenNeedsSecondPressWithinTwoSeconds() throws Exception {
        startHome();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.dl_home_drawer);
        home.findViewById(R.id.ll_menu_open).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Toasts are cleared so the count below covers only these presses.
        ShadowToast.reset();
        // With the drawer open, back only closes it; no toast appears and the press does not start
        // the exit window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(0, ShadowToast.shownToastCount());
        // With the drawer closed, the first press only shows the exit hint.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2001 ms is past the two-second window, so the next press starts a new window instead of
        // exiting.
        idle(2001);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        // 1900 ms after that press falls inside its window, so this press finishes the activity.
        idle(1900);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void networkChangesKeepIsWifiCurrent() throws Exception {
        startHome();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast plus a short idle lets the registered receiver read the
        // connected Wi-Fi network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertTrue(HuoyingApplication.isWifi);
        // Still TYPE_WIFI but disconnected, so the flag follows the connection state and not only
        // the network type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertFalse(HuoyingApplication.isWifi);
    }
}
