/*
 * Checks that when the server answers a download with a share request, the download screen opens a
 * share dialog and starts no download. Opening video "103" and clicking its button makes the test
 * wait for a ShareDialog and compare its title and content texts. It then checks that VideoDb
 * holds no row for that video and that the button's tag is still -1. Finally it presses the copy
 * action, which puts the media link on the clipboard and shows a toast, and then the moments
 * action, which closes the dialog with a failure toast.
 */
package com.zalvelin.hyhuo;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.zalvelin.hyhuo.activity.DownloadVideoActivity;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A videodown reply with a share description opens ShareDialog instead of downloading. */
public class ShareTest extends AppTest {
    @Test
    public void shareGateOpensShareDialogAndCopiesLink() throws Exception {
        HuoyingApplication.isWifi = true;
        DownloadVideoActivity a = DownloadTest.open("103", 3, "0");
        DownloadTest.button(a).performClick();
        // The dialog appears only once the reply has been handled, so the test polls for it
        // instead of checking right after the click.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ShareDialog;
            }
        });
        ShareDialog d = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("分享后即可下载", ((TextView) d.findViewById(R.id.share_title)).getText().toString());
        assertEquals("分享到朋友圈即可下载这段雪山视频",
                ((TextView) d.findViewById(R.id.share_content)).getText().toString());
        // An empty VideoDb lookup together with the unchanged -1 tag shows that the reply took the
        // share path and did not start a download.
        assertTrue(VideoDb.getInstance().findByVid("103").isEmpty());
        assertEquals(-1, DownloadTest.button(a).getTag());

        d.copyView.performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "media/v3.mp4", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());

        // The share service stand-in reports an error: the dialog closes with a failure toast.
        d.circleView.performClick();
        assertFalse(d.isShowing());
        assertEquals("WEIXIN_CIRCLE 分享失败啦", ShadowToast.getTextOfLatestToast());
    }
}
