/*
 * Draws a pill-shaped download button: a rounded background, a progress fill clipped to the
 * finished share, and centred text. Every setter only stores its value and calls invalidate, so
 * onDraw renders from the current state, progress and text alone.
 */
package com.zalvelin.hyhuo.widget.buttonProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AnimDownloadProgressButton extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state;
    private int progress;
    private String currentText = "";

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#455A64"));
        progressPaint.setColor(Color.parseColor("#26A69A"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCurrentText(String text) {
        currentText = text;
        invalidate();
    }

    /**
     * Stores progress without its own invalidate and lets setCurrentText redraw once. For example,
     * ("下载中", 50) shows "下载中 50%".
     */
    public void setTextAndProgress(String text, int progress) {
        this.progress = progress;
        setCurrentText(text + " " + progress + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // The fill appears only in state 1 with positive progress, which is read as a percentage.
        // On a 300 px wide view, 50 clips at 150 px. The full rounded rect is drawn under the
        // clip, so the left end keeps its curve.
        if (state == 1 && progress > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            canvas.restore();
        }
        // Ascent is negative, so (descent + ascent) / 2 is the offset from the baseline to the
        // text's middle. Subtracting it centres the glyphs vertically on the view.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(currentText, getWidth() / 2f, y, textPaint);
    }
}
