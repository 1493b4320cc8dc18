/*
 * Holds the paints and colours for drawing shadows, all derived from one base colour. setBaseColor
 * creates ambient, spot and fully transparent variants by alpha and applies the ambient one to
 * ambientPaint. The static stop arrays are shared by every instance as gradient colour and
 * position buffers.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {

  @NonNull
  public final Path shadowPath = new Path();
  @NonNull
  public final Paint clearPaint;
  @NonNull
  public final Paint ambientPaint;
  @NonNull
  public final Paint gradientPaint;
  @NonNull
  public final Paint outlinePaint;

  @ColorInt
  public int ambientColor;
  @ColorInt
  public int spotColor;
  @ColorInt
  public int transparentColor;

  public ShadowPainter() {
    clearPaint = new Paint();
    ambientPaint = new Paint();
    gradientPaint = new Paint(Paint.DITHER_FLAG);
    // Copies gradientPaint's settings at this moment, including dithering; later changes to
    // gradientPaint are not shared.
    outlinePaint = new Paint(gradientPaint);

    // Initialize colors
    setBaseColor(Color.BLACK);
    clearPaint.setColor(Color.TRANSPARENT);

    gradientPaint.setStyle(Paint.Style.FILL);
  }

  public final void setBaseColor(@ColorInt int color) {
    // Alpha 68 of 255 is about 27% for ambient and 20 is about 8% for spot; a black base gives
    // 0x44000000 for ambient.
    ambientColor = ColorUtils.setAlphaComponent(color, AMBIENT_SHADOW_ALPHA);
    spotColor = ColorUtils.setAlphaComponent(color, SPOT_SHADOW_ALPHA);
    transparentColor = ColorUtils.setAlphaComponent(color, TRANSPARENT);
    ambientPaint.setColor(ambientColor);
  }

  private static final int AMBIENT_SHADOW_ALPHA = 68;
  private static final int SPOT_SHADOW_ALPHA = 20;
  private static final int TRANSPARENT = 0;

  public static final int[] threeStopColors = new int[3];
  public static final float[] threeStopPositions = new float[]{0.0f, .5f, 1f};
  public static final int[] fourStopColors = new int[4];
  /**
   * The position arrays are fixed, while the colour arrays start as zeros.
   */
  public static final float[] fourStopPositions = new float[]{0.0f, 0.0f, .5f, 1f};
}
