package android.support.v7.c.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;
import android.view.View;

/**
 * Strokes three bars that morph into an arrow as progress moves from 0 to 1; every setter
 * redraws only when its value actually changes.
 */
public class DrawerArrowDrawable extends Drawable {
  private final Paint paint = new Paint();
  private final Path path = new Path();
  private float progress;
  private float arrowHeadLength;
  private float arrowShaftLength;
  private float barLength;
  private float barGap;
  private float maxCutForBarSize;
  private boolean verticalMirror = false;
  private boolean spin;
  private int direction = 2;
  private final int size;
  private static final float ARROW_HEAD_ANGLE = (float)Math.toRadians(45.0D);

  public DrawerArrowDrawable(Context context) {
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeJoin(Paint.Join.MITER);
    this.paint.setStrokeCap(Paint.Cap.BUTT);
    this.paint.setAntiAlias(true);
    // Attributes come from the theme's drawerArrowStyle, falling back to the base AppCompat style;
    // ta must be recycled once read.
    TypedArray ta = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
    this.setColor(ta.getColor(R.styleable.DrawerArrowToggle_color, 0));
    this.setBarThickness(ta.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0F));
    this.setSpinEnabled(ta.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
    // Gap, bar length and head length are rounded to whole pixels, while shaft length stays
    // fractional.
    this.setGapSize(Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F)));
    this.size = ta.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
    this.barLength = Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0F));
    this.arrowHeadLength = Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
    this.arrowShaftLength = ta.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
    ta.recycle();
  }

  public void setColor(int color) {
    if(color != this.paint.getColor()) {
      this.paint.setColor(color);
      this.invalidateSelf();
    }

  }

  public void setBarThickness(float thickness) {
    if(this.paint.getStrokeWidth() != thickness) {
      this.paint.setStrokeWidth(thickness);
      // Half the stroke projected at 45 degrees; thickness 4 gives 2 * cos(45°) ≈ 1.414.
      this.maxCutForBarSize = (float)(thickness / 2.0F * Math.cos(ARROW_HEAD_ANGLE));
      this.invalidateSelf();
    }

  }

  public void setGapSize(float gap) {
    if(gap != this.barGap) {
      this.barGap = gap;
      this.invalidateSelf();
    }

  }

  public void setSpinEnabled(boolean spin) {
    if(this.spin != spin) {
      this.spin = spin;
      this.invalidateSelf();
    }

  }

  public void setVerticalMirror(boolean flipped) {
    if(this.verticalMirror != flipped) {
      this.verticalMirror = flipped;
      this.invalidateSelf();
    }

  }

  @Override
  public void draw(Canvas canvas) {
    boolean flip = false;
    Rect bounds = this.getBounds();
    // direction starts at 2, so the default branch runs and flips for a right-to-left layout; case 3
    // is its inverse.
    switch(this.direction) {
    case 0:
      flip = false;
      break;
    case 1:
      flip = true;
      break;
    case 3:
      if(DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR) {
        flip = true;
      } else {
        flip = false;
      }
      break;
    default:
      if(DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
        flip = true;
      } else {
        flip = false;
      }
    }

    // Diagonal of a square with side arrowHeadLength; 8 gives sqrt(128) ≈ 11.31.
    float fullHeadBarLength = (float)Math.sqrt(this.arrowHeadLength * this.arrowHeadLength * 2.0F);
    float headBarLength = lerp(this.barLength, fullHeadBarLength, this.progress);
    float shaftLength = lerp(this.barLength, this.arrowShaftLength, this.progress);
    // Inset trimmed from both ends of the middle bar, growing from 0 to maxCutForBarSize.
    float shaftCut = Math.round(lerp(0.0F, this.maxCutForBarSize, this.progress));
    // Tilt of the outer bars in radians, from 0 to 45 degrees.
    float headAngle = lerp(0.0F, ARROW_HEAD_ANGLE, this.progress);
    float canvasRotate = lerp(flip?0.0F:-180.0F, flip?180.0F:0.0F, this.progress);
    float arrowWidth = Math.round(headBarLength * Math.cos(headAngle));
    float arrowHeight = Math.round(headBarLength * Math.sin(headAngle));
    // rewind clears the path but keeps its storage, so each frame reuses it.
    this.path.rewind();
    // Outer bars start gap plus stroke width from the middle and end at -maxCutForBarSize when
    // fully an arrow.
    float topBottomBarOffset = lerp(this.barGap + this.paint.getStrokeWidth(), -this.maxCutForBarSize, this.progress);
    float arrowEdge = -shaftLength / 2.0F;
    this.path.moveTo(arrowEdge + shaftCut, 0.0F);
    this.path.rLineTo(shaftLength - shaftCut * 2.0F, 0.0F);
    this.path.moveTo(arrowEdge, topBottomBarOffset);
    this.path.rLineTo(arrowWidth, arrowHeight);
    this.path.moveTo(arrowEdge, -topBottomBarOffset);
    this.path.rLineTo(arrowWidth, -arrowHeight);
    this.path.close();
    canvas.save();
    float strokeWidth = this.paint.getStrokeWidth();
    float height = bounds.height();
    // Height 24, stroke 2, gap 3: freeSpace 12, 12 / 4 * 2 = 6, centerY = 3 + 3 + 6 = 12.
    float freeSpace = height - 3.0F * strokeWidth - this.barGap * 2.0F;
    // Vertical center of the bars, with the free space snapped to an even pixel count
    float centerY = (float)(strokeWidth * 1.5D + this.barGap + (float)((int)freeSpace / 4 * 2));
    canvas.translate(bounds.centerX(), centerY);
    if(this.spin) {
      // When spinning, canvasRotate sweeps 180 degrees; flip XOR verticalMirror reverses the
      // direction of the sweep.
      canvas.rotate((flip ^ this.verticalMirror?-1:1) * canvasRotate);
    } else if(flip) {
      canvas.rotate(180.0F);
    }

    canvas.drawPath(this.path, this.paint);
    canvas.restore();
  }

  @Override
  public void setAlpha(int alpha) {
    if(alpha != this.paint.getAlpha()) {
      this.paint.setAlpha(alpha);
      this.invalidateSelf();
    }

  }

  @Override
  public void setColorFilter(ColorFilter filter) {
    this.paint.setColorFilter(filter);
    this.invalidateSelf();
  }

  @Override
  public int getIntrinsicHeight() {
    return this.size;
  }

  @Override
  public int getIntrinsicWidth() {
    return this.size;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Progress is not clamped; values outside 0..1 extrapolate every interpolation.
   */
  public void setProgress(float progress) {
    if(this.progress != progress) {
      this.progress = progress;
      this.invalidateSelf();
    }

  }

  // Linear interpolation from a to b by t
  private static float lerp(float a, float b, float t) {
    return a + t * (b - a);
  }
}
