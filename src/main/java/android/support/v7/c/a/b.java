package android.support.v7.c.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;

/**
 * Strokes three bars that morph into an arrow as progress k moves from 0 to 1; every setter
 * redraws only when its value actually changes.
 */
public class b extends Drawable {
  private final Paint a = new Paint();
  private final Path h = new Path();
  private float k;
  private float c;
  private float e;
  private float d;
  private float f;
  private float l;
  private boolean j = false;
  private boolean g;
  private int m = 2;
  private final int i;
  private static final float b = (float)Math.toRadians(45.0D);

  public b(Context context) {
    this.a.setStyle(Paint.Style.STROKE);
    this.a.setStrokeJoin(Paint.Join.MITER);
    this.a.setStrokeCap(Paint.Cap.BUTT);
    this.a.setAntiAlias(true);
    // Attributes come from the theme's drawerArrowStyle, falling back to the base AppCompat style;
    // ta must be recycled once read.
    TypedArray ta = context.getTheme().obtainStyledAttributes((AttributeSet)null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
    this.a(ta.getColor(R.styleable.DrawerArrowToggle_color, 0));
    this.a(ta.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0F));
    this.a(ta.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
    // Gap, bar length and head length are rounded to whole pixels, while shaft length stays
    // fractional.
    this.b((float)Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F)));
    this.i = ta.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
    this.d = (float)Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0F));
    this.c = (float)Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
    this.e = ta.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
    ta.recycle();
  }

  public void a(int color) {
    if(color != this.a.getColor()) {
      this.a.setColor(color);
      this.invalidateSelf();
    }

  }

  public void a(float thickness) {
    if(this.a.getStrokeWidth() != thickness) {
      this.a.setStrokeWidth(thickness);
      // l is half the stroke projected at 45 degrees; thickness 4 gives 2 * cos(45°) ≈ 1.414.
      this.l = (float)((double)(thickness / 2.0F) * Math.cos((double)b));
      this.invalidateSelf();
    }

  }

  public void b(float gap) {
    if(gap != this.f) {
      this.f = gap;
      this.invalidateSelf();
    }

  }

  public void a(boolean spin) {
    if(this.g != spin) {
      this.g = spin;
      this.invalidateSelf();
    }

  }

  public void b(boolean flipped) {
    if(this.j != flipped) {
      this.j = flipped;
      this.invalidateSelf();
    }

  }

  @Override
  public void draw(Canvas canvas) {
    boolean flip = false;
    Rect bounds = this.getBounds();
    // m starts at 2, so the default branch runs and flips for right-to-left layout (direction 1);
    // case 3 is its inverse.
    switch(this.m) {
    case 0:
      flip = false;
      break;
    case 1:
      flip = true;
      break;
    case 3:
      if(DrawableCompat.getLayoutDirection(this) == 0) {
        flip = true;
      } else {
        flip = false;
      }
      break;
    default:
      if(DrawableCompat.getLayoutDirection(this) == 1) {
        flip = true;
      } else {
        flip = false;
      }
    }

    // Diagonal of a square with side c; c = 8 gives sqrt(128) ≈ 11.31.
    float arrowSize = (float)Math.sqrt((double)(this.c * this.c * 2.0F));
    float middleBarSize = a(this.d, arrowSize, this.k);
    float endBarLength = a(this.d, this.e, this.k);
    // Inset trimmed from both ends of the middle bar, growing from 0 to l.
    float rotation = (float)Math.round(a(0.0F, this.l, this.k));
    // Tilt of the outer bars in radians, from 0 to 45 degrees.
    float canvasRotate = a(0.0F, b, this.k);
    float endBarAngle = a(flip?0.0F:-180.0F, flip?180.0F:0.0F, this.k);
    float arrowWidth = (float)Math.round((double)middleBarSize * Math.cos((double)canvasRotate));
    float arrowHeight = (float)Math.round((double)middleBarSize * Math.sin((double)canvasRotate));
    // rewind clears the path but keeps its storage, so each frame reuses it.
    this.h.rewind();
    // Outer bars start gap plus stroke width from the middle and end at -l when fully an arrow.
    float topBottomBarOffset = a(this.f + this.a.getStrokeWidth(), -this.l, this.k);
    float arrowEdge = -endBarLength / 2.0F;
    this.h.moveTo(arrowEdge + rotation, 0.0F);
    this.h.rLineTo(endBarLength - rotation * 2.0F, 0.0F);
    this.h.moveTo(arrowEdge, topBottomBarOffset);
    this.h.rLineTo(arrowWidth, arrowHeight);
    this.h.moveTo(arrowEdge, -topBottomBarOffset);
    this.h.rLineTo(arrowWidth, -arrowHeight);
    this.h.close();
    canvas.save();
    float strokeWidth = this.a.getStrokeWidth();
    float height = (float)bounds.height();
    // Height 24, stroke 2, gap 3: freeSpace 12, 12 / 4 * 2 = 6, centerY = 3 + 3 + 6 = 12.
    float freeSpace = height - 3.0F * strokeWidth - this.f * 2.0F;
    // Vertical center of the bars, with the free space snapped to an even pixel count
    float centerY = (float)((double)strokeWidth * 1.5D + (double)this.f + (double)((float)((int)freeSpace / 4 * 2)));
    canvas.translate((float)bounds.centerX(), centerY);
    if(this.g) {
      // When spinning, endBarAngle sweeps 180 degrees; flip XOR j reverses the direction of the
      // sweep.
      canvas.rotate((flip ^ this.j?-1:1) * endBarAngle);
    } else if(flip) {
      canvas.rotate(180.0F);
    }

    canvas.drawPath(this.h, this.a);
    canvas.restore();
  }

  @Override
  public void setAlpha(int alpha) {
    if(alpha != this.a.getAlpha()) {
      this.a.setAlpha(alpha);
      this.invalidateSelf();
    }

  }

  @Override
  public void setColorFilter(ColorFilter filter) {
    this.a.setColorFilter(filter);
    this.invalidateSelf();
  }

  @Override
  public int getIntrinsicHeight() {
    return this.i;
  }

  @Override
  public int getIntrinsicWidth() {
    return this.i;
  }

  @Override
  public int getOpacity() {
    // -3 is PixelFormat.TRANSLUCENT.
    return -3;
  }

  /**
   * Progress is not clamped; values outside 0..1 extrapolate every interpolation.
   */
  public void c(float progress) {
    if(this.k != progress) {
      this.k = progress;
      this.invalidateSelf();
    }

  }

  // Linear interpolation from a to b by t
  private static float a(float a, float b, float t) {
    return a + t * (b - a);
  }
}
