/*
 * Renders the support library's drawer-arrow drawable into square bitmaps at progress 0 and 1 and
 * checks its shape by counting pixels. runs counts separate painted stretches down one column, and
 * painted counts painted pixels across a range of columns; a pixel counts as painted when its
 * alpha is above 64.
 */
package com.zalvelin.hyhuo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.c.a.DrawerArrowDrawable;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer-arrow drawable draws three bars at progress 0 and a left arrow at 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class DrawerArrowTest {

    private static Bitmap draw(DrawerArrowDrawable drawable, float progress) {
        int size = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, size, size);
        drawable.setProgress(progress);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Number of separate painted runs down column x. */
    private static int runs(Bitmap bm, int x) {
        int runs = 0;
        boolean in = false;
        for (int y = 0; y < bm.getHeight(); y++) {
            // The unsigned shift by 24 keeps only the alpha byte, 0 to 255.
            boolean painted = (bm.getPixel(x, y) >>> 24) > 64;
            if (painted && !in) runs++;
            in = painted;
        }
        return runs;
    }

    private static int painted(Bitmap bm, int fromX, int toX) {
        int n = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < bm.getHeight(); y++) {
                if ((bm.getPixel(x, y) >>> 24) > 64) n++;
            }
        }
        return n;
    }

    @Test
    public void barsTurnIntoALeftArrow() {
        DrawerArrowDrawable drawable = new DrawerArrowDrawable(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        int size = drawable.getIntrinsicWidth(), dp = size / 24, mid = size / 2;
        // At xxhdpi the size is 72 px, so dp is 3 and mid is 36, and the probed columns are 30 and
        // 54.
        assertEquals(72, size);

        Bitmap bars = draw(drawable, 0f);
        assertEquals(3, runs(bars, mid - 2 * dp));
        assertEquals(3, runs(bars, mid + 6 * dp));
        int left = painted(bars, 0, mid), right = painted(bars, mid, size);
        // The bars are drawn symmetrically, so the two halves may differ by at most a tenth of the
        // left count.
        assertTrue(left + " vs " + right, Math.abs(left - right) <= left / 10);

        Bitmap arrow = draw(drawable, 1f);
        assertEquals(3, runs(arrow, mid - 2 * dp));
        // Column 54 crosses a single painted run where the three bars were, and the left half must
        // hold more than twice the ink of the right.
        assertEquals(1, runs(arrow, mid + 6 * dp));
        assertTrue(painted(arrow, 0, mid) > 2 * painted(arrow, mid, size));
    }
}
