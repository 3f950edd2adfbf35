/*
 * Drives the download page end to end against loopback servers. A grid item's extras open
 * DownloadVideoActivity, the progress button is clicked, and results are checked through the
 * button's tag and text, the VideoDb row, and the file written under external storage. Button tags
 * seen here are -1 while asking about mobile data, 0 while downloading, 3 when finished and 4 on
 * failure; rows use the same numbers, with 2 for paused. saveRow seeds paused or finished rows,
 * and the helper hosts serve delayed thumbnails, half bodies held open, or fixed bodies while
 * recording each request.
 */
package com.zalvelin.hyhuo;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.zalvelin.hyhuo.activity.DownloadVideoActivity;
import com.zalvelin.hyhuo.api.download.VideoDownloader;
import com.zalvelin.hyhuo.bean.HyVideo;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.video.VideoWallpaperService;
import com.zalvelin.hyhuo.widget.ConnectionChangeDialog;
import com.zalvelin.hyhuo.widget.buttonProgress.AnimDownloadProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download, pause/resume and failures; setting the wallpaper from a finished download. */
public class DownloadTest extends AppTest {
    /**
     * A path relative to the directory the tests run from. Downloaded files are compared byte for
     * byte against the files here.
     */
    static final File MEDIA = new File("stubs/server/media");

    /** The extras HomeFragment puts for a grid item of file v{n}.mp4. */
    static Intent item(String vid, int n, String isMusic) {
        Intent i = new Intent(HuoyingApplication.context, DownloadVideoActivity.class);
        // Title and size are fixed. is_music picks the sound label: "0" shows 无 and "1" shows 有,
        // as the small_tv asserts check.
        return i.putExtra("vid", vid).putExtra("title", "晚霞").putExtra("category_id", "1")
                .putExtra("thumb", server.url() + "media/t" + n + ".png")
                .putExtra("preview", server.url() + "media/v" + n + ".mp4")
                .putExtra("video_size", "2.0K").putExtra("video_time", "00:10").putExtra("is_music", isMusic);
    }

    /** Opens the page for a grid item of file v{n}.mp4. */
    static DownloadVideoActivity open(String vid, int n, String isMusic) {
        return Robolectric.buildActivity(DownloadVideoActivity.class, item(vid, n, isMusic)).setup().get();
    }

    static AnimDownloadProgressButton button(DownloadVideoActivity a) {
        return (AnimDownloadProgressButton) a.findViewById(R.id.anim_btn);
    }

    static String text(AnimDownloadProgressButton b) throws Exception {
        // currentText is private and has no getter, so it is read through reflection. Renaming the
        // field breaks every text check here.
        java.lang.reflect.Field f = AnimDownloadProgressButton.class.getDeclaredField("currentText");
        f.setAccessible(true);
        return (String) f.get(b);
    }

    static void waitTag(final AnimDownloadProgressButton b, final int tag) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The tag is an Object holding a boxed Integer, so it is compared with equals
                // against the autoboxed int.
                return b.getTag().equals(tag);
            }
        });
    }

    static HyVideo row(String vid) {
        // Takes the first row for the vid. It fails when none exists, so the row must have been
        // saved or downloaded first.
        return VideoDb.getInstance().findByVid(vid).get(0);
    }

    static File target(String name) {
        // Downloads land in aHYshipin under external storage, named by the file's base name
        // without extension; for example v1.mp4 becomes v1.
        return new File(Environment.getExternalStorageDirectory(), "aHYshipin/" + name);
    }

    /** Saves a download row as the app does, with the given state, progress and file. */
    static void saveRow(String vid, String url, int state, int progress, File file) {
        HyVideo v = new HyVideo();
        v.setVid(vid);
        v.setVideoMp4Url(url);
        v.setState(state);
        v.setProgress(progress);
        v.setVideoFile(file.getPath());
        VideoDb.getInstance().save(v);
    }

    @Test
    public void downloadOnMobileDataAsksThenEndsOnSetAsDesktop() throws Exception {
        // With isWifi false, a download click asks through ConnectionChangeDialog before fetching
        // anything.
        HuoyingApplication.isWifi = false;
        // The thumbnail's host answers only once the page is up: opening must not wait for it.
        final CountDownLatch pageUp = new CountDownLatch(1);
        final byte[] png = Files.readAllBytes(new File(MEDIA, "t1.png").toPath());
        HttpServer thumbs = host("/t1.png", new CopyOnWriteArrayList<String>(), new Callable<byte[]>() {
            public byte[] call() throws Exception {
                // Holds the thumbnail reply until the page is built. If setup() waited for the
                // image, the test would stall here until the 30-second await gave up.
                pageUp.await(30, TimeUnit.SECONDS);
                return png;
            }
        });
        Intent i = item("101", 1, "0").putExtra("thumb", "http://127.0.0.1:" + thumbs.getAddress().getPort() + "/t1.png");
        final DownloadVideoActivity a = Robolectric.buildActivity(DownloadVideoActivity.class, i).setup().get();
        pageUp.countDown();
        assertEquals("晚霞", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("大小：2.0K  声音：无", ((TextView) a.findViewById(R.id.small_tv)).getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The loaded thumbnail becomes the root's background, so a BitmapDrawable there
                // shows the image arrived.
                return a.findViewById(R.id.rl_root).getBackground() instanceof BitmapDrawable;
            }
        });
        thumbs.stop(0);
        assertEquals(server.url() + "media/v1.mp4",
                shadowOf((VideoView) a.findViewById(R.id.small_videoview)).getVideoURIString());
        AnimDownloadProgressButton b = button(a);
        assertEquals("点击下载", text(b));

        b.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ConnectionChangeDialog);
        // The tag is -1 while the mobile-data question is open, and nothing is fetched until OK is
        // pressed.
        assertEquals(-1, b.getTag());
        d.findViewById(R.id.dialog_ok).performClick();
        waitTag(b, 3);
        assertEquals("设为桌面", text(b));
        HyVideo v = row("101");
        assertEquals(3, v.getState());
        assertEquals(100, v.getProgress());
        // The row records progress 100 and the target path, and the written bytes must match the
        // source file exactly.
        assertEquals(target("v1").getPath(), v.getVideoFile());
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "v1.mp4").toPath()),
                Files.readAllBytes(target("v1").toPath()));
    }

    /** A media host that sends half of the body and holds the rest; a Range request gets the rest. */
    static ServerSocket slowHost(final byte[] body, final List<Socket> held) throws Exception {
        // Binds an ephemeral loopback port, and each accepted connection is answered in turn on
        // one background thread.
        final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = ss.accept();
                        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        int from = 0;
                        // Reads headers up to the blank line and uses only Range. Its value
                        // "bytes=N-" is cut from index 13 to just before the trailing dash, so
                        // "Range: bytes=1000-" gives 1000.
                        for (String l; !(l = r.readLine()).isEmpty(); ) {
                            if (l.startsWith("Range: bytes=")) from = Integer.parseInt(l.substring(13, l.length() - 1));
                        }
                        OutputStream o = s.getOutputStream();
                        // Content-Length always states the remaining size, body.length - from. A
                        // first request gets only body.length / 2 bytes, so for a 2000-byte body
                        // it announces 2000, sends 1000, and keeps the socket open in held so the
                        // client waits mid-body. A ranged request gets the full remainder and its
                        // socket is closed.
                        o.write(((from > 0 ? "HTTP/1.1 206 Partial" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                                + (body.length - from) + "\r\nConnection: close\r\n\r\n").getBytes());
                        o.write(body, from, from > 0 ? body.length - from : body.length / 2);
                        o.flush();
                        if (from > 0) s.close(); else held.add(s);
                    }
                } catch (IOException e) {
                    // closed by the test
                }
            }
        }.start();
        return ss;
    }

    @Test
    public void closingWhileDownloadingPausesAndReopeningResumes() throws Exception {
        HuoyingApplication.isWifi = true;
        byte[] body = Files.readAllBytes(new File(MEDIA, "v2.mp4").toPath());
        List<Socket> held = new java.util.concurrent.CopyOnWriteArrayList<Socket>();
        ServerSocket host = slowHost(body, held);
        // A download paused earlier, before any byte reached the disk.
        saveRow("102", "http://127.0.0.1:" + host.getLocalPort() + "/v2.mp4", 2, 10, target("v2"));

        DownloadVideoActivity a = open("102", 2, "1");
        assertEquals("大小：2.0K  声音：有", ((TextView) a.findViewById(R.id.small_tv)).getText().toString());
        final AnimDownloadProgressButton b = button(a);
        assertEquals("继续下载", text(b));
        b.performClick();
        // Tag 0 means downloading. The click starts at once, without asking, because isWifi is
        // true.
        assertEquals(0, b.getTag());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Half the body has arrived and the host holds back the rest, so the text settles
                // on exactly 50%.
                return text(b).equals("下载中 50%");
            }
        });
        assertEquals(50, row("102").getProgress());
        // Closing mid-download asks first. Confirming finishes the activity and leaves the row
        // paused, in state 2.
        a.findViewById(R.id.fl_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(2, row("102").getState());
        // Closes the first connection still held open by slowHost.
        for (Socket s : held) s.close();

        AnimDownloadProgressButton b2 = button(open("102", 2, "1"));
        assertEquals("继续下载", text(b2));
        // slowHost sends the second half only to a ranged request, so a file equal to the whole
        // body proves the resume asked for the bytes after those on disk.
        b2.performClick();
        waitTag(b2, 3);
        host.close();
        assertEquals(3, row("102").getState());
        assertArrayEquals(body, Files.readAllBytes(target("v2").toPath()));
    }

    @Test
    public void missingFileFailsAndCompleteFileCountsAsFinished() throws Exception {
        HuoyingApplication.isWifi = true;
        // A finished row whose file is gone, and whose url now answers 404.
        saveRow("101", server.url() + "media/gone.mp4", 3, 100, target("gone"));
        AnimDownloadProgressButton b = button(open("101", 1, "0"));
        // A finished row whose file is gone offers a re-download. The click gets a 404 and ends on
        // tag 4 and state 4, with the same text.
        assertEquals("重新下载", text(b));
        b.performClick();
        waitTag(b, 4);
        assertEquals("重新下载", text(b));
        assertEquals(4, row("101").getState());

        // A paused row whose file is already complete: the server answers 416.
        File done = target("v3");
        done.getParentFile().mkdirs();
        Files.copy(new File(MEDIA, "v3.mp4").toPath(), done.toPath());
        // Progress 100 with a complete file on disk. Resuming must end as finished and leave the
        // file at its full 3200 bytes.
        saveRow("106", server.url() + "media/v3.mp4", 2, 100, done);
        AnimDownloadProgressButton b2 = button(open("106", 3, "1"));
        assertEquals("继续下载", text(b2));
        b2.performClick();
        waitTag(b2, 3);
        assertEquals("设为桌面", text(b2));
        assertEquals(3, row("106").getState());
        assertEquals(3200, done.length());
    }

    @Test
    public void sameUrlTwiceWithoutAButtonIsFetchedOnce() throws Exception {
        final List<String> asked = new CopyOnWriteArrayList<String>();
        final byte[] body = Files.readAllBytes(new File(MEDIA, "v2.mp4").toPath());
        HttpServer host = host("/v2.mp4", asked, new Callable<byte[]>() {
            public byte[] call() {
                return body;
            }
        });
        String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/v2.mp4";
        saveRow("102", url, 2, 0, target("v2"));
        // Two downloads of the same url with a null button. The host must see a single request,
        // and the file must still be complete.
        VideoDownloader.getInstance().download(url, null, row("102"));
        VideoDownloader.getInstance().download(url, null, row("102"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row("102").getState() == 3;
            }
        });
        // Gives a late duplicate request time to reach the host before the count is checked.
        Thread.sleep(300);
        host.stop(0);
        assertEquals(1, asked.size());
        assertArrayEquals(body, Files.readAllBytes(target("v2").toPath()));
    }

    /** A finished download of v1 and the wallpaper picker intent expected from it. */
    private File finished() throws Exception {
        File f = target("v1");
        f.getParentFile().mkdirs();
        Files.copy(new File(MEDIA, "v1.mp4").toPath(), f.toPath());
        saveRow("101", server.url() + "media/v1.mp4", 3, 100, f);
        return f;
    }

    private static void assertPicker(Intent i) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
        // The picker must target the app's own wallpaper service.
        assertEquals(new ComponentName(HuoyingApplication.context, VideoWallpaperService.class),
                i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    private static void assertHome(Intent i) {
        assertEquals(Intent.ACTION_MAIN, i.getAction());
        assertTrue(i.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void setAsDesktopSavesUriAndOpensLiveWallpaperPicker() throws Exception {
        File f = finished();
        DownloadVideoActivity a = open("101", 1, "0");
        // With a finished row, the page previews the local file instead of the remote url.
        assertEquals(f.getPath(), shadowOf((VideoView) a.findViewById(R.id.small_videoview)).getVideoURIString());
        button(a).performClick();
        // The file path is stored under "uri" in the HuoyingApplication preferences by the same
        // click that opens the picker.
        assertEquals(f.getPath(), app.getSharedPreferences("HuoyingApplication", Context.MODE_PRIVATE)
                .getString("uri", null));
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertPicker(picker);
        assertEquals("设为桌面", ShadowToast.getTextOfLatestToast());
        // Back from the picker, whatever it answered, the user lands on the home screen.
        shadowOf(a).receiveResult(picker, 0, null);
        // Result code 0 is passed back, and the page still starts the home screen and finishes.
        assertHome(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void setAsDesktopWhileServiceRunsGoesHomeUnlessFlagged() throws Exception {
        finished();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, VideoWallpaperService.class);
        // Reports the wallpaper service as already running, so the click skips the picker and goes
        // home.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        DownloadVideoActivity a = open("101", 1, "0");
        button(a).performClick();
        assertHome(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        // With this flag set, the page opens the picker even though the service runs, stays open,
        // and clears the flag.
        PrefUtil.putBoolean("VideoEngine=VideoEngine", true);
        DownloadVideoActivity b = open("101", 1, "0");
        button(b).performClick();
        assertPicker(shadowOf(b).getNextStartedActivityForResult().intent);
        assertFalse(b.isFinishing());
        assertFalse(PrefUtil.getBoolean("VideoEngine=VideoEngine"));
    }
}
