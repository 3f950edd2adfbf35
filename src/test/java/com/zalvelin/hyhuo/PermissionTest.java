/*
 * Covers the storage permission flows. When it is granted, the home screen caches the thumbnail of
 * a device video whose frame can be read, and nothing for one without a picture. A grant result
 * reaching a download page that never asked is ignored. When it is denied, the home screen shows
 * AuthorityDialog, which opens the app's settings page or asks again; deny delivers a denial for
 * request code 1, and authorityDialog finds the dialog currently showing.
 */
package com.zalvelin.hyhuo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.zalvelin.hyhuo.activity.DownloadVideoActivity;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.image.ThumbnailLoader;
import com.zalvelin.hyhuo.image.Md5Util;
import com.zalvelin.hyhuo.widget.AuthorityDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storage permission on the home screen. */
public class PermissionTest extends AppTest {
    @Test
    public void grantedCachesDeviceVideoThumbnails() throws Exception {
        File a = new File(deviceVideos, "a.mp4"), b = new File(deviceVideos, "b.mp4");
        Files.copy(new File("stubs/server/media/v1.mp4").toPath(), a.toPath());
        Files.copy(new File("stubs/server/media/v2.mp4").toPath(), b.toPath());
        // a is made 10 s older than b.
        a.setLastModified(b.lastModified() - 10000);
        // The device's decoder reads a frame of a.mp4 only; b.mp4 gives no picture.
        final String pa = a.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(pa, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "72");
        ShadowMediaMetadataRetriever.addMetadata(pa, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "128");
        ShadowMediaMetadataRetriever.addMetadata(pa, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame is registered at 500000 µs, half of the 1000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(pa, 500000, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));

        Robolectric.buildActivity(HomeActivity.class).setup();
        // The cache file lives under thumb in the cache directory and is named by the MD5 of the
        // absolute path.
        final File cached = new File(app.getCacheDir(), "thumb/" + Md5Util.md5(pa));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached.exists();
            }
        });
        Bitmap thumb = BitmapFactory.decodeFile(cached.getPath());
        // The cached picture keeps the frame's 72x128 size.
        assertEquals(72, thumb.getWidth());
        assertEquals(128, thumb.getHeight());
        ThumbnailLoader loader = new ThumbnailLoader();
        assertFalse(loader.isMissing(pa));
        // The newer b.mp4 went first; without a picture nothing is cached for it.
        assertTrue(loader.isMissing(b.getAbsolutePath()));
    }

    @Test
    public void grantArrivingAtARecreatedPageThatNeverAskedIsIgnored() {
        // The download page asks only when its button is tapped; a new instance has no callback.
        DownloadVideoActivity a = Robolectric.buildActivity(DownloadVideoActivity.class,
                DownloadTest.item("101", 1, "0")).setup().get();
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The stray grant must not finish the page.
        assertFalse(a.isFinishing());
    }

    private static AuthorityDialog authorityDialog() {
        // Returns the first AuthorityDialog still showing among every dialog shown so far, or
        // null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AuthorityDialog && d.isShowing()) return (AuthorityDialog) d;
        }
        return null;
    }

    private static void deny(HomeActivity a) {
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // 100 ms of simulated time lets the dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void deniedOffersAppSettingsOrAskingAgain() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // On start, the home screen asks for read storage with request code 1.
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, first.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, first.requestedPermissions[0]);

        deny(a);
        AuthorityDialog d = authorityDialog();
        // The other button dismisses the dialog and opens the app details settings for the app's
        // package.
        d.findViewById(R.id.dialog_other).performClick();
        assertFalse(d.isShowing());
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.zalvelin.hyhuo"), settings.getData());

        deny(a);
        // A second denial shows the dialog again; OK dismisses it and asks once more.
        authorityDialog().findViewById(R.id.dialog_ok).performClick();
        assertNull(authorityDialog());
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        // A different request object proves that a second request was made, again with code 1.
        assertNotSame(first, again);
        assertEquals(1, again.requestCode);
    }
}
