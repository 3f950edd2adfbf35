/*
 * Drives the video wallpaper engine by hand under Robolectric. startEngine saves a video path
 * under "uri" in the HuoyingApplication preferences, then makes the engine's create, surface and
 * visibility calls. A ShadowMediaPlayer create listener keeps the last player made, so each test
 * can read that player's state, source and volume. The tests cover looping muted playback, pausing
 * while hidden, reloading when "uri" changes, and videos that fail to open or to prepare. They
 * also cover the day stored after the account reply, the voice toggle on HomeActivity, and the two
 * stop paths. The ClearedWallpaper shadow counts WallpaperManager.clear calls for the stop tests.
 */
package com.zalvelin.hyhuo;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.activity.SettingActivity;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.video.VideoWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper engine, the voice toggle, stopping the wallpaper. */
@Config(shadows = WallpaperTest.ClearedWallpaper.class)
public class WallpaperTest extends AppTest {
    /** Robolectric's own WallpaperManager shadow needs an SDK 36 class; this one counts clears. */
    @Implements(WallpaperManager.class)
    public static class ClearedWallpaper {
        /**
         * The count is static and so is shared by all tests; watchPlayer resets it before each
         * one.
         */
        static int clears;

        @Implementation
        protected void clear() {
            clears++;
        }
    }

    /** A device's player: a video it can't decode fails in prepare and leaves the player in its error state. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * The source whose prepare fails. It must be set before the engine prepares, and a null
         * value matches no source.
         */
        static DataSource undecodable;

        @Implementation
        protected void prepare() {
            if (getDataSource().equals(undecodable)) {
                // The state is set to ERROR before the throw, so the player stays unusable until
                // it is reset.
                setState(State.ERROR);
                // Naming RuntimeException as the type parameter lets a checked IOException leave a
                // method that declares none.
                DevicePlayer.<RuntimeException>raise(new IOException("unsupported codec"));
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> void raise(Throwable t) throws T {
            // The cast is erased at run time, so the IOException itself propagates and no
            // ClassCastException occurs.
            throw (T) t;
        }
    }

    /**
     * These are set by the create listener and always hold the player that was created most
     * recently.
     */
    private ShadowMediaPlayer player;
    private MediaPlayer mediaPlayer;
    private WallpaperService.Engine engine;

    @Before
    public void watchPlayer() {
        ClearedWallpaper.clears = 0;
        // Registered again before every test, so each player the engine builds replaces the last
        // one in the fields.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) {
                player = shadow;
                mediaPlayer = p;
            }
        });
    }

    private SharedPreferences prefs() {
        // startEngine and the reload tests write "uri" into this file, and the voice test reads
        // "voice" from it.
        return app.getSharedPreferences("HuoyingApplication", Context.MODE_PRIVATE);
    }

    /**
     * The file is created empty; ShadowMediaPlayer decides what happens from the data source. A
     * playable file registers a 15000 ms duration with no preparation delay. An unplayable one
     * registers an IOException that ShadowMediaPlayer throws from setDataSource for that source.
     */
    private String video(String name, boolean playable) throws IOException {
        File f = new File(deviceVideos, name);
        f.createNewFile();
        DataSource ds = DataSource.toDataSource(app, Uri.parse(f.getPath()));
        if (playable) ShadowMediaPlayer.addMediaInfo(ds, new MediaInfo(15000, 0));
        else ShadowMediaPlayer.addException(ds, new IOException("bad video"));
        return f.getPath();
    }

    /** Starts the engine the way the system does: create, surface, visible. */
    private void startEngine(String uri) {
        // commit writes synchronously, so the path is stored before the service and its engine
        // exist.
        prefs().edit().putString("uri", uri).commit();
        // Only the service's onCreate runs here; the engine's lifecycle calls below are made by
        // hand, in the order the system makes them.
        VideoWallpaperService service = Robolectric.buildService(VideoWallpaperService.class).create().get();
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
    }

    private static Callable<Boolean> dayStored() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Today's date in MM/dd/yyyy form is what the engine stores under "ismmdd".
                return PrefUtil.getString("ismmdd").equals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
            }
        };
    }

    @Test
    public void engineLoopsSavedVideoMutedPausesWhenHiddenAndReportsTheDay() throws Exception {
        String path = video("a.mp4", true);
        startEngine(path);
        // A left volume of 0 means playback starts muted while "voice" is unset.
        assertEquals(DataSource.toDataSource(app, Uri.parse(path)), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertTrue(mediaPlayer.isLooping());
        assertEquals(0f, player.getLeftVolume(), 0f);
        // The date is written only after a network reply, so the test polls for it.
        waitFor(dayStored());

        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, player.getState());
    }

    @Test
    public void newUriReloadsAndUnplayableVideoNeverStarts() throws Exception {
        String bad = video("bad.mp4", false);
        startEngine(bad);
        // setDataSource threw, so the player never leaves IDLE, and making the engine visible
        // again does not start it.
        assertEquals(State.IDLE, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.IDLE, player.getState());

        String a = video("a.mp4", true), b = video("b.mp4", true);
        // No engine call happens between the commit and the assert, so the engine reacts to the
        // preference change itself.
        prefs().edit().putString("uri", a).commit();
        assertEquals(State.STARTED, player.getState());
        prefs().edit().putString("uri", b).commit();
        assertEquals(DataSource.toDataSource(app, Uri.parse(b)), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
    }

    @Test
    @Config(shadows = DevicePlayer.class)
    public void videoThatFailsToPrepareLeavesThePlayerReadyForTheNext() throws Exception {
        // Replaces the listener from watchPlayer. EMULATE makes a call in a wrong state move the
        // player to its error state, as on a device, instead of passing silently.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                player = shadow;
            }
        });
        // The file is registered as playable, so the failure comes only from DevicePlayer's
        // prepare, not from setDataSource.
        String broken = video("broken.mp4", true);
        DevicePlayer.undecodable = DataSource.toDataSource(app, Uri.parse(broken));
        startEngine(broken);
        // Pause and start are called on the player while it is still in its error state.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        prefs().edit().putString("uri", video("a.mp4", true)).commit();
        assertEquals(State.STARTED, player.getState());
    }

    @Test
    public void dayIsStoredOnlyWhenAccountAnswersZero() throws Exception {
        // hits counts the account requests. The one-element array lets the handler read a code
        // that the test changes later.
        final AtomicInteger hits = new AtomicInteger();
        final String[] code = {"1"};
        // Port 0 lets the system pick a free port on loopback.
        HttpServer account = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        account.createContext("/account.html", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = ("{\"error_code\":\"" + code[0] + "\"}").getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                hits.incrementAndGet();
            }
        });
        account.start();
        // Sends the app's requests to this server; the finally block sets the property back to the
        // shared server's address.
        System.setProperty("hyhuo.server", "http://127.0.0.1:" + account.getAddress().getPort() + "/");
        try {
            startEngine(video("a.mp4", true));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return hits.get() == 1;
                }
            });
            // Runs the main looper for about 0.5 s, in 25 rounds of 20 ms, so a reply carrying
            // code "1" is fully handled before the check.
            for (int i = 0; i < 25; i++) { // let the reply reach the app
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("", PrefUtil.getString("ismmdd"));
            code[0] = "0";
            // Becoming visible again sends a second request, and this time the reply's code 0
            // makes the engine store the day.
            engine.onVisibilityChanged(true);
            waitFor(dayStored());
            // Once today is stored, becoming visible sends no request, so the count stays at 2
            // after 300 ms.
            engine.onVisibilityChanged(true);
            Thread.sleep(300);
            assertEquals(2, hits.get());
        } finally {
            System.setProperty("hyhuo.server", server.url());
            account.stop(0);
        }
    }

    @Test
    public void voiceToggleFlipsPreferenceIconAndEngineVolume() throws Exception {
        startEngine(video("a.mp4", true));
        // The engine starts first, so the toggle acts on its player; with "voice" unset, the icon
        // starts as off.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView icon = home.findViewById(R.id.iv_voice);
        assertEquals(R.drawable.icon_voice_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.ll_voice).performClick();
        assertTrue(prefs().getBoolean("voice", false));
        assertEquals(R.drawable.icon_voice_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Turning voice on sets the volume to 1, and turning it off sets it back to 0. The left
        // channel is checked after the first click and the right after the second.
        assertEquals(1f, player.getLeftVolume(), 0f);
        home.findViewById(R.id.ll_voice).performClick();
        assertFalse(prefs().getBoolean("voice", true));
        assertEquals(R.drawable.icon_voice_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0f, player.getRightVolume(), 0f);
    }

    @Test
    public void drawerSettingAsksThenClearsAndExits() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first dialog is cancelled, which must leave everything as it was: no finish, no
        // VideoEngine flag, no clear.
        home.findViewById(R.id.ll_menu_setting).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertFalse(PrefUtil.getBoolean("VideoEngine=VideoEngine"));
        assertEquals(0, ClearedWallpaper.clears);

        home.findViewById(R.id.ll_menu_setting).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The current SecurityManager is kept so the finally block can put it back.
        SecurityManager old = System.getSecurityManager();
        try {
            // System.exit(0) must not end the test JVM: trap it (Java 17 still allows this).
            System.setSecurityManager(new SecurityManager() {
                // Allows every other permission, so only the exit is refused.
                public void checkPermission(Permission p) {
                }

                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
        } catch (UnsupportedOperationException e) {
            assumeTrue("this JVM cannot trap System.exit", false);
        }
        String exit = null;
        try {
            // The OK action calls System.exit(0), which reaches the test as the SecurityException.
            // The clear and the preference write it made first are checked afterwards.
            dialog.findViewById(R.id.dialog_ok).performClick();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals("exit 0", exit);
        assertEquals(1, ClearedWallpaper.clears);
        assertTrue(PrefUtil.getBoolean("VideoEngine=VideoEngine"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingStopActsOnlyWhileServiceRuns() {
        // With no running service listed, stop does nothing: the activity stays open and no toast
        // appears.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_stop).performClick();
        assertFalse(setting.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Listing VideoWallpaperService as running makes stop clear the wallpaper, show its toast,
        // finish and start a home intent.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, VideoWallpaperService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        setting.findViewById(R.id.ll_stop).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(1, ClearedWallpaper.clears);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(setting).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
