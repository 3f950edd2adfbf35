/*
 * Exercises the local screens. LocalDemoActivity has a downloads tab filled from VideoDb rows and
 * a device tab filled from files in deviceVideos; LocalVideoActivity previews one item and can
 * delete it. The download helper writes an empty file and a database row, while device tests
 * create files and register metadata and frames with the media retriever shadow. Preview tests
 * stop the list activity while the preview runs, then restart it to check what the list shows
 * afterwards.
 */
package com.zalvelin.hyhuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvelin.hyhuo.activity.LocalDemoActivity;
import com.zalvelin.hyhuo.activity.LocalVideoActivity;
import com.zalvelin.hyhuo.bean.HyVideo;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.fragment.DownloadVideoFragment;
import com.zalvelin.hyhuo.fragment.LocalVideoFragment;
import com.zalvelin.hyhuo.image.DiskCache;
import com.zalvelin.hyhuo.image.ThumbnailLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local lists (downloads, device videos), local preview and delete. */
public class LocalTest extends AppTest {

    /**
     * Creates an empty .mp4 in the files directory and saves a HyVideo row pointing at it, with
     * the given state and down time and a thumbnail URL on the server; the returned file lets
     * tests check deletion.
     */
    private File download(String vid, int state, long downTime) throws Exception {
        File f = new File(app.getFilesDir(), vid + ".mp4");
        f.createNewFile();
        HyVideo v = new HyVideo();
        v.setVid(vid);
        v.setState(state);
        v.setDownTime(downTime);
        v.setVideoFile(f.getPath());
        v.setVideoPic(server.url() + "media/t1.png");
        VideoDb.getInstance().save(v);
        return f;
    }

    private static View tab(LocalDemoActivity a, Class<?> type, int id) {
        // Takes the first attached fragment of the type and looks up id in its view; if none is
        // attached it throws AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError(type + " not shown");
    }

    private static RecyclerView list(LocalDemoActivity a, Class<?> type) {
        return (RecyclerView) tab(a, type, R.id.recyclerView);
    }

    /** Scrolls to the end the way a fling does, so the list's scroll listener sees a state change. */
    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        rv.smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A condition for settle that holds once the adapter has exactly n items.
     */
    private static Callable<Boolean> count(final RecyclerView rv, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == n;
            }
        };
    }

    /** Taps the list's first thumbnail and returns the screen it asks for. */
    private static Intent openFirst(LocalDemoActivity a, RecyclerView rv) {
        // Runs pending layout so that the holder for position 0 exists before its thumbnail is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_video).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void downloadsTabPagesFinishedRowsNewestFirst() throws Exception {
        // 45 finished downloads with down times 1000 to 1044, so d44 is the newest.
        for (int i = 0; i < 45; i++) download("d" + i, 3, 1000 + i);
        // A state-2 row with the latest down time; because it never appears, only finished rows
        // are listed.
        download("paused", 2, 5000);
        LocalDemoActivity a = Robolectric.buildActivity(LocalDemoActivity.class).setup().get();
        RecyclerView rv = list(a, DownloadVideoFragment.class);
        // The first page holds 20.
        assertEquals(20, rv.getAdapter().getItemCount());
        Intent open = openFirst(a, rv);
        assertEquals("d44", open.getStringExtra("vid"));
        assertEquals("isDownload", open.getStringExtra("type"));
        scrollToEnd(rv);
        // 20 + 20 = 40 after one scroll, and the progress frame is hidden again afterwards.
        assertEquals(40, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, tab(a, DownloadVideoFragment.class, R.id.fl_pb).getVisibility());
        scrollToEnd(rv);
        // 45 = 40 + the remaining 5; a further scroll adds nothing.
        assertEquals(45, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        assertEquals(45, rv.getAdapter().getItemCount());
    }

    @Test
    public void noDownloadsShowsEmptyStateWhoseButtonCloses() {
        LocalDemoActivity a = Robolectric.buildActivity(LocalDemoActivity.class).setup().get();
        assertEquals("下载视频为空", ((TextView) tab(a, DownloadVideoFragment.class, R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, tab(a, DownloadVideoFragment.class, R.id.ll_reload).getVisibility());
        // In the empty state, the button finishes the screen.
        tab(a, DownloadVideoFragment.class, R.id.btn_reload).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deviceTabListsNewestFirstInBatchesOf15WithThumbnails() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            File f = new File(deviceVideos, String.format("v%02d.mp4", i));
            f.createNewFile();
            // 20 files a minute apart, with v00 the newest, so a newest-first list starts at v00.
            f.setLastModified(now - i * 60000L);
        }
        String newest = new File(deviceVideos, "v00.mp4").getPath();
        // Only v00 gets metadata and a 320x240 frame, registered at 7.5 s, half of the 15000 ms
        // duration.
        ShadowMediaMetadataRetriever.addMetadata(newest, 18, "320");
        ShadowMediaMetadataRetriever.addMetadata(newest, 19, "240");
        ShadowMediaMetadataRetriever.addMetadata(newest, 9, "15000");
        ShadowMediaMetadataRetriever.addFrame(newest, 7500000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        LocalDemoActivity a = Robolectric.buildActivity(LocalDemoActivity.class).setup().get();
        // The right title button switches to the device tab.
        a.findViewById(R.id.tv_title_right).performClick();
        final RecyclerView rv = list(a, LocalVideoFragment.class);
        // The device tab's first batch is 15 of the 20 files.
        settle(count(rv, 15));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ImageView thumb = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_video);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The 320x240 frame (straight or through the disk cache), not the 64x64 placeholder.
                return thumb.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 320;
            }
        });
        Intent open = openFirst(a, rv);
        // Device items pass the file path as uri and isLocal as type, not a vid.
        assertEquals(newest, open.getStringExtra("uri"));
        assertEquals("isLocal", open.getStringExtra("type"));

        scrollToEnd(rv);
        // Scrolling to the end brings the remaining 5, for 20 in all.
        settle(count(rv, 20));
    }

    @Test
    public void recycledThumbnailKeepsTheNewPathsPicture() throws Exception {
        File oldFile = new File(deviceVideos, "old.mp4");
        oldFile.createNewFile();
        // cached.mp4 is never created; only its cache entry exists.
        String old = oldFile.getPath(), cached = new File(deviceVideos, "cached.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(old, 18, "320");
        ShadowMediaMetadataRetriever.addMetadata(old, 19, "240");
        ShadowMediaMetadataRetriever.addMetadata(old, 9, "15000");
        ShadowMediaMetadataRetriever.addFrame(old, 7500000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // A 90-wide bitmap, so its width tells it apart from old's 320-wide frame.
        new DiskCache().put(cached, Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888));
        ThumbnailLoader loader = new ThumbnailLoader();
        ImageView thumb = new ImageView(app);
        loader.display(thumb, old); // not cached: its frame is read in the background
        loader.display(thumb, cached); // the view is reused for a cached video before that ends
        // About a second of real time, with looper idles, lets the background read for old finish
        // and post its result.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The late result for old must not replace the picture shown for the current path.
        assertEquals(90, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }

    /** Opens the first item of a tab in LocalVideoActivity, the list going to the back. */
    private static LocalVideoActivity preview(ActivityController<LocalDemoActivity> demo, Class<?> tab) {
        Intent open = openFirst(demo.get(), list(demo.get(), tab));
        // The list is paused and stopped as it would be under the preview, so restarting it later
        // runs its resume path.
        demo.pause().stop();
        return Robolectric.buildActivity(LocalVideoActivity.class, open).setup().get();
    }

    @Test
    public void deleteFromPreviewRemovesFileAndRowAndListDropsIt() throws Exception {
        File older = download("d1", 3, 1000);
        File newer = download("d2", 3, 2000);
        ActivityController<LocalDemoActivity> demo = Robolectric.buildActivity(LocalDemoActivity.class).setup();
        LocalVideoActivity preview = preview(demo, DownloadVideoFragment.class);
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.videoview));
        // The preview plays the newest download's file and starts at once.
        assertEquals(newer.getPath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        View delete = preview.findViewById(R.id.rl_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Cancel keeps both the file and the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(newer.exists());
        assertFalse(preview.isFinishing());
        delete.performClick();
        // Confirming deletes d2's file and row and closes the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(newer.exists());
        assertTrue(VideoDb.getInstance().findByVid("d2").isEmpty());
        assertTrue(preview.isFinishing());

        // Back on the list, only d1 remains, and its file is untouched.
        demo.restart().start().resume();
        RecyclerView rv = list(demo.get(), DownloadVideoFragment.class);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("d1", openFirst(demo.get(), rv).getStringExtra("vid"));
        assertTrue(older.exists());
    }

    @Test
    public void playbackErrorOffersDeletionAndEmptiesTheList() throws Exception {
        File only = download("d1", 3, 1000);
        ActivityController<LocalDemoActivity> demo = Robolectric.buildActivity(LocalDemoActivity.class).setup();
        LocalVideoActivity preview = preview(demo, DownloadVideoFragment.class);
        VideoView view = preview.findViewById(R.id.videoview);
        // Returning true reports the error as handled; a dialog that can't be cancelled then
        // offers deletion.
        assertTrue(shadowOf(view).getOnErrorListener().onError(null, 1, 0));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("找到不此视频", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Confirming removes the only download's file and row, so the list comes back empty.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(only.exists());
        assertTrue(VideoDb.getInstance().getFinishedVideos().isEmpty());
        assertTrue(preview.isFinishing());

        demo.restart().start().resume();
        assertEquals(View.VISIBLE, tab(demo.get(), DownloadVideoFragment.class, R.id.ll_reload).getVisibility());
    }

    @Test
    public void deviceVideoPlaybackErrorKeepsTheDownloadsTab() throws Exception {
        download("901", 3, 1000);
        new File(deviceVideos, "fine.mp4").createNewFile();
        File broken = new File(deviceVideos, "broken.mp4");
        broken.createNewFile();
        // Dated a minute ahead, so broken.mp4 is the newest device file and is opened first.
        broken.setLastModified(System.currentTimeMillis() + 60000L);
        ActivityController<LocalDemoActivity> demo = Robolectric.buildActivity(LocalDemoActivity.class).setup();
        // A download preview is opened and closed with its close button before the device tab is
        // used.
        preview(demo, DownloadVideoFragment.class).findViewById(R.id.fl_close).performClick();
        demo.restart().start().resume();

        demo.get().findViewById(R.id.tv_title_right).performClick();
        // Waits until both device files are listed.
        settle(count(list(demo.get(), LocalVideoFragment.class), 2));
        LocalVideoActivity preview = preview(demo, LocalVideoFragment.class);
        assertTrue(shadowOf((VideoView) preview.findViewById(R.id.videoview)).getOnErrorListener().onError(null, 1, 0));
        // Confirming after a device video's error closes the preview but keeps the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(preview.isFinishing());
        assertTrue("the device's own video is kept", broken.exists());

        demo.restart().start().resume();
        RecyclerView rv = list(demo.get(), DownloadVideoFragment.class);
        // The one download, 901, is still listed, so the device error removed no download row.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("901", openFirst(demo.get(), rv).getStringExtra("vid"));
    }
}
