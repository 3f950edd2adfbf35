// Stand-in for the BlurredView library: a RelativeLayout whose background is a blurred copy of an image.
package com.qiushui.blurredview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BlurredView extends RelativeLayout {
    private int level;
    private Bitmap img;

    public BlurredView(Context context) {
        super(context);
    }

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurredLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
    }

    public void setBlurredImg(Bitmap img) {
        this.img = img;
    }

    public void showBlurredView() {
        if (img == null) return;
        int w = Math.max(1, img.getWidth() / 4), h = Math.max(1, img.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(img, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int r = 1 + level / 10;
        px = blur(blur(px, w, h, r, 1, w), w, h, r, w, 1);
        Bitmap out = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        setBackground(new BitmapDrawable(getResources(), out));
    }

    // Averages each pixel with its neighbours within r along one axis (step 1: rows, step w: columns).
    private static int[] blur(int[] src, int w, int h, int r, int step, int lineStep) {
        int[] dst = new int[src.length];
        int lines = step == 1 ? h : w, len = step == 1 ? w : h;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = src[base + k * step];
                    a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                dst[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return dst;
    }
}
