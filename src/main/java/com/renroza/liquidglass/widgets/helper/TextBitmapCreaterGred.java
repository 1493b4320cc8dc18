/*
 * Renders a text string into a transparent ARGB_8888 bitmap for widgets, with the text size scaled
 * from display metrics, a colour and typeface picked by index, and an optional top-to-bottom
 * gradient. Both public entry points follow the same path: work out a pixel text size, build a
 * Paint through initializePaint (colour first, then typeface), measure padded bounds with
 * calculateTextDimensions, add the gradient shader once those bounds are known, then draw centred
 * text in createFinalBitmap. The gradient switch and colours live in the default
 * SharedPreferences. The setter methods write them, and each render reads them again.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

/**
 * Static-only helper with no instance fields, so each render's state lives in the Paint built for
 * that call and in SharedPreferences.
 */
public class TextBitmapCreaterGred {

  /**
   * Used only by createTextBitmapDot, as a floor on both the requested size and the computed pixel
   * size.
   */
  private static final float MIN_TEXT_SIZE = 8f;
  private static final float DEFAULT_TEXT_SIZE = 14f;
  private static final float DEFAULT_DENSITY = 1.0f;
  /**
   * Width and height returned when text cannot be measured, and the width of the blank fallback
   * bitmap.
   */
  private static final int MIN_DIMENSION = 50;
  /**
   * Applied when the dp width is greater than the dp height.
   */
  private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
  private static final float PORTRAIT_ADJUSTMENT = 1.0f;
  /**
   * DPI values act as inclusive upper bounds for the buckets in getDensityAdjustment; MDPI is also
   * the density given to bitmaps when the real dpi is not positive.
   */
  private static final int LDPI = 120;
  private static final int MDPI = 160;
  private static final int HDPI = 240;
  private static final int XHDPI = 320;
  private static final int XXHDPI = 480;
  private static final int XXXHDPI = 640;
  /**
   * Inclusive upper bounds, in dp of screen width, for getScreenSizeAdjustment; NORMAL_SCREEN is
   * also the fallback dp size in createTextBitmap.
   */
  private static final int SMALL_SCREEN = 320;
  private static final int NORMAL_SCREEN = 480;
  private static final int LARGE_SCREEN = 720;
  private static final int XLARGE_SCREEN = 960;

  // Gradient related constants
  private static final String PREF_ENABLE_TEXT_GRADIENT = "enable_text_gradient";
  /**
   * Keys in the default SharedPreferences; the public setters write them and applyGradientToPaint
   * reads the flag and both colours.
   */
  private static final String PREF_GRADIENT_START_COLOR = "gradient_start_color";
  private static final String PREF_GRADIENT_END_COLOR = "gradient_end_color";
  private static final String PREF_GRADIENT_ANGLE = "gradient_angle";
  /**
   * Custom colours read by setPaintColor, used only for colour indices 30 and 31.
   */
  private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
  private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";
  private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
  private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");
  private static final int DEFAULT_GRADIENT_START = Color.parseColor("#00BCD4"); // Cyan
  private static final int DEFAULT_GRADIENT_END = Color.parseColor("#4CAF50"); // Green

  /**
   * Reads the gradient flag and colours from preferences and, when enabled, sets a vertical
   * LinearGradient that spans the full bitmap height. It must run after calculateTextDimensions,
   * because the end points come from those dimensions, and before drawing. Any exception is logged
   * and leaves the solid colour from setPaintColor in place.
   */
  private static void applyGradientToPaint(Context context, Paint paint, String text, Point dimensions) {
    if (context == null || paint == null || dimensions == null) return;

    try {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Defaults to true, so text gets a gradient unless the flag has been explicitly stored as
      // false.
      boolean gradientEnabled = prefs.getBoolean(PREF_ENABLE_TEXT_GRADIENT, true);

      if (gradientEnabled) {
        int startColor =
            prefs.getInt(PREF_GRADIENT_START_COLOR, DEFAULT_GRADIENT_START);
        int endColor = prefs.getInt(PREF_GRADIENT_END_COLOR, DEFAULT_GRADIENT_END);
        // Vertical gradient through the horizontal centre
        float centerX = dimensions.x / 2f;
        // For a 200x60 bitmap this runs from (100,0) to (100,60), so each glyph row is coloured by
        // its y position; CLAMP holds the end colours outside that range.
        Shader shader =
            new LinearGradient(
                centerX,
                0f, // Start at top (y=0)
                centerX,
                dimensions.y, // End at bottom (y=height)
                startColor,
                endColor,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
      }
    } catch (Exception e) {
      Log.e("ContentValues", "Error applying gradient to paint", e);
    }
  }

  /**
   * Calculate gradient coordinates based on angle and dimensions
   *
   * @param angle Angle in degrees
   * @param dimensions Width and height of text
   * @return float array [x0, y0, x1, y1] for gradient start and end points
   */
  private static float[] calculateGradientCoordinates(int angle, Point dimensions) {
    float width = dimensions.x;
    float height = dimensions.y;
    float x0, y0, x1, y1;

    double radians = Math.toRadians(angle);

    // The eight multiples of 45 use exact corner or edge-midpoint end points: 0 runs left to right
    // along the middle, 90 top to bottom, and each further 45 turns clockwise in screen
    // coordinates, where y grows downward.
    switch (angle) {
      case 0:
        x0 = 0f;
        y0 = height / 2f;
        x1 = width;
        y1 = height / 2f;
        break;
      case 45:
        x0 = 0f;
        y0 = 0f;
        x1 = width;
        y1 = height;
        break;
      case 90:
        x0 = width / 2f;
        y0 = 0f;
        x1 = width / 2f;
        y1 = height;
        break;
      case 135:
        x0 = width;
        y0 = 0f;
        x1 = 0f;
        y1 = height;
        break;
      case 180:
        x0 = width;
        y0 = height / 2f;
        x1 = 0f;
        y1 = height / 2f;
        break;
      case 225:
        x0 = width;
        y0 = height;
        x1 = 0f;
        y1 = 0f;
        break;
      case 270:
        x0 = width / 2f;
        y0 = height;
        x1 = width / 2f;
        y1 = 0f;
        break;
      case 315:
        x0 = 0f;
        y0 = height;
        x1 = width;
        y1 = 0f;
        break;
      default:
        // Calculate based on actual angle for custom values
        float length = Math.max(width, height) / 2f;
        x0 = (float) (width / 2f - Math.cos(radians) * length);
        y0 = (float) (height / 2f - Math.sin(radians) * length);
        x1 = (float) (Math.cos(radians) * length + width / 2f);
        y1 = (float) (Math.sin(radians) * length + height / 2f);
        break;
    }

    return new float[] {x0, y0, x1, y1};
  }

  /**
   * Sizes the bitmap as the advance width plus the same horizontal overflow on both sides, and the
   * font's ascent plus descent plus the same vertical overflow on both sides. Null or blank text,
   * or any exception, gives 50x50.
   */
  private static Point calculateTextDimensions(Paint paint, String text, float density) {
    if (paint == null || text == null || text.trim().isEmpty()) {
      return new Point(MIN_DIMENSION, MIN_DIMENSION);
    }

    try {
      Rect textBounds = new Rect();
      // Ink bounds are measured from the drawing origin on the baseline, so top is normally
      // negative and left can be negative for glyphs that lean back.
      paint.getTextBounds(text, 0, text.length(), textBounds);
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();

      float textWidth = paint.measureText(text);
      if (textWidth <= 0) {
        textWidth = MIN_DIMENSION;
      }

      // Overflow is ink past the advance box, either left of x=0 or right of the measured width.
      // The larger side is applied to both sides so centred drawing keeps all ink inside; e.g.
      // left -3, right 105 and width 100 give overflowX 5 and a width of 110.
      float overflowLeft = Math.max(0f, -textBounds.left);
      float overflowRight = Math.max(0f, textBounds.right - textWidth);
      float overflowX = Math.max(overflowLeft, overflowRight);

      float ascent = Math.abs(fontMetrics.ascent);
      float descent = Math.abs(fontMetrics.descent);
      // Ink above the ascent line: -top is the ink height above the baseline, minus the font
      // ascent.
      float overflowTop = Math.max(0f, -textBounds.top - ascent);
      float overflowBottom = Math.max(0f, textBounds.bottom - descent);
      float overflowY = Math.max(overflowTop, overflowBottom);

      float textHeight = ascent + descent;
      // If the font reports no height, the ink height is used; if that is also zero, as for a lone
      // space, 50 is used.
      if (textHeight <= 0) {
        textHeight = textBounds.height();
      }
      if (textHeight <= 0) {
        textHeight = MIN_DIMENSION;
      }

      // ceil keeps fractional pixels, and the floor of 1 keeps both sizes positive for
      // Bitmap.createBitmap.
      int finalWidth = Math.max(1, (int) Math.ceil(textWidth + 2 * overflowX));
      int finalHeight = Math.max(1, (int) Math.ceil(textHeight + 2 * overflowY));

      return new Point(finalWidth, finalHeight);
    } catch (Exception e) {
      return new Point(MIN_DIMENSION, MIN_DIMENSION);
    }
  }

  /**
   * Blank 50x20 bitmap marked as mdpi. The 1x1 retry in the catch is not itself guarded, so a
   * failure there propagates to the caller.
   */
  private static Bitmap createFallbackBitmap() {
    try {
      Bitmap bitmap = Bitmap.createBitmap(MIN_DIMENSION, 20, Bitmap.Config.ARGB_8888);
      bitmap.setDensity(MDPI);
      return bitmap;
    } catch (Exception e) {
      Log.e("ContentValues", "Error creating fallback bitmap", e);
      return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
  }

  /**
   * Returns null for invalid input or any drawing failure, so callers must accept a null bitmap.
   */
  private static Bitmap createFinalBitmap(
      Paint paint, String text, Point dimensions, int dpi) {
    if (paint == null
        || text == null
        || dimensions == null
        || dimensions.x <= 0
        || dimensions.y <= 0) {
      return null;
    }

    if (dpi <= 0) {
      dpi = MDPI;
    }

    try {
      Bitmap bitmap =
          Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint.FontMetrics fm = paint.getFontMetrics();

      float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
      if (textHeight <= 0) {
        textHeight = dimensions.y * 0.7f;
      }

      // Centres the ascent-plus-descent box vertically and places the baseline descent above its
      // bottom; e.g. height 60, ascent 40 and descent 10 give y = (60+50)/2 - 10 = 45, so the line
      // box spans 5 to 55.
      float y =
          dimensions.y > 0
              ? (dimensions.y + textHeight) / 2f - fm.descent
              : textHeight / 2f;

      float textWidth = paint.measureText(text);
      // Centres the advance width horizontally; text wider than the bitmap starts at x=0 and its
      // right side is cut off.
      float x = dimensions.x > textWidth && dimensions.x > 0 ? (dimensions.x - textWidth) / 2f : 0f;

      if (x < 0) x = 0;
      if (y < 0) y = dimensions.y * 0.7f;

      canvas.drawText(text, x, y, paint);
      // Tags the bitmap with the screen dpi so density-aware drawing scales it from that density
      // instead of assuming mdpi.
      bitmap.setDensity(dpi);
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns null when the context is null or when any later step fails. Blank text becomes a
   * single space, which calculateTextDimensions treats as blank, giving a 50x50 bitmap with no
   * visible ink.
   */
  public static Bitmap createTextBitmap(
      Context context,
      String text,
      float textSize,
      int fontIndex,
      int colorIndex,
      boolean boldness) {
    if (context == null) {
      return null;
    }
    if (text == null || text.trim().isEmpty()) {
      text = " ";
    }
    if (textSize <= 0) {
      textSize = DEFAULT_TEXT_SIZE;
    }

    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float density = metrics.density;
    if (density <= 0) density = DEFAULT_DENSITY;
    int dpi = metrics.densityDpi;
    if (dpi <= 0) dpi = MDPI;

    // Converts pixel sizes to dp, so the screen-size buckets and the orientation test work in dp.
    int width = (int) (metrics.widthPixels / density);
    int height = (int) (metrics.heightPixels / density);
    if (width <= 0) width = NORMAL_SCREEN;
    if (height <= 0) height = NORMAL_SCREEN;

    boolean isLandscape = width > height;
    // The requested size, the density and the three bucket factors are passed to
    // MiscUtils.product5 to get the pixel size. A non-positive result falls back to density times
    // 14.
    float finalTextSizePx =
        MiscUtils.product5(
            textSize,
            density,
            getDensityAdjustment(dpi),
            getScreenSizeAdjustment(width),
            isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);
    if (finalTextSizePx <= 0) {
      finalTextSizePx = density * DEFAULT_TEXT_SIZE;
    }

    Paint paint = initializePaint(context, finalTextSizePx, fontIndex, colorIndex, boldness);
    if (paint == null) {
      return null;
    }

    Point dimensions = calculateTextDimensions(paint, text, density);
    if (dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) {
      return null;
    }
    // The gradient must come after measuring, because its end points use the final bitmap height.
    applyGradientToPaint(context, paint, text, dimensions);
    return createFinalBitmap(paint, text, dimensions, dpi);
  }

  /**
   * Like createTextBitmap, but blank text or a null context gives the 50x20 fallback instead of
   * null, long text is shortened, both sizes are floored at 8, and exceptions also give the
   * fallback. A null from createFinalBitmap is still passed back as is.
   */
  public static Bitmap createTextBitmapDot(
      Context context,
      String text,
      float textSize,
      int fontIndex,
      int colorIndex,
      boolean boldness) {
    if (context == null || text == null || text.trim().isEmpty()) {
      Log.w("ContentValues", "Invalid parameters: context or text is null/empty");
      return createFallbackBitmap();
    }

    // Ensure minimum text size
    textSize = Math.max(textSize, MIN_TEXT_SIZE);

    try {
      // Truncate long text
      if (text.length() > 19) {
        // Keeps the first 19 characters and appends "...."; e.g. a 25-character string becomes 23
        // characters.
        text = text.substring(0, 19).concat("....");
      }

      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // Densities below 1.0 are raised to 1.0, so on a 0.75-density screen the text is sized and
      // the dp width computed as if on mdpi.
      float density = Math.max(metrics.density, DEFAULT_DENSITY);
      // Not defaulted here; a non-positive dpi falls into the lowest bucket below, and
      // createFinalBitmap replaces it with MDPI.
      int dpi = metrics.densityDpi;

      int screenWidth = (int) (metrics.widthPixels / density);
      int screenHeight = (int) (metrics.heightPixels / density);
      boolean isLandscape = screenWidth > screenHeight;

      // Calculate final text size
      float finalTextSizePx =
          MiscUtils.product5(
              textSize,
              density,
              getDensityAdjustment(dpi),
              getScreenSizeAdjustment(screenWidth),
              isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

      // Ensure minimum size
      finalTextSizePx = Math.max(finalTextSizePx, MIN_TEXT_SIZE);

      // Initialize paint
      Paint paint =
          initializePaint(context, finalTextSizePx, fontIndex, colorIndex, boldness);
      // Calculate dimensions
      Point textDimensions = calculateTextDimensions(paint, text, density);
      applyGradientToPaint(context, paint, text, textDimensions);

      // Create bitmap
      return createFinalBitmap(paint, text, textDimensions, dpi);

    } catch (Exception e) {
      Log.e("ContentValues", "Error creating text bitmap with dot", e);
      return createFallbackBitmap();
    }
  }

  /**
   * Factor chosen by inclusive dpi bucket; xhdpi and xxhdpi share 1.1. E.g. 420 dpi gives 1.1 and
   * 560 dpi gives 1.2.
   */
  private static float getDensityAdjustment(int dpi) {
    if (dpi <= LDPI) return 0.75f;
    if (dpi <= MDPI) return 0.8f;
    if (dpi <= HDPI) return 0.9f;
    if (dpi <= XHDPI) return 1.1f;
    if (dpi <= XXHDPI) return 1.1f;
    return 1.2f;
  }

  /**
   * Factor chosen by inclusive dp-width bucket; e.g. 411 dp falls into the 321 to 480 bucket and
   * gives 0.95.
   */
  private static float getScreenSizeAdjustment(int screenWidthDp) {
    if (screenWidthDp <= SMALL_SCREEN) return 0.85f;
    if (screenWidthDp <= NORMAL_SCREEN) return 0.95f;
    if (screenWidthDp <= LARGE_SCREEN) return 1.0f;
    return 1.1f;
  }

  /**
   * apply() writes to disk in the background, but the next render in the same process already sees
   * the new value. A null context is ignored.
   */
  public static void setGradientEnabled(Context context, boolean enabled) {
    if (context != null) {
      PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putBoolean(PREF_ENABLE_TEXT_GRADIENT, enabled)
          .apply();
    }
  }


  /**
   * Both colours go in one edit, so a reader never sees one new colour with the other old.
   */
  public static void setGradientColors(Context context, int startColor, int endColor) {
    if (context != null) {
      PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putInt(PREF_GRADIENT_START_COLOR, startColor)
          .putInt(PREF_GRADIENT_END_COLOR, endColor)
          .apply();
    }
  }

  /**
   * Returns null only for a null context or a non-positive size. Colour is set before typeface;
   * when enabled, the gradient added later replaces the solid colour.
   */
  private static Paint initializePaint(
      Context context,
      float textSizePx,
      int fontIndex,
      int colorIndex,
      boolean boldness) {
    if (context == null || textSizePx <= 0) {
      return null;
    }
    Paint paint = new Paint();
    paint.setTextSize(textSizePx);
    paint.setAntiAlias(true);
    paint.setSubpixelText(true);

    if (boldness) {
      paint.setFakeBoldText(true);
    } else {
      paint.setFakeBoldText(false);
    }
    paint.setLinearText(true);
    setPaintColor(context, paint, colorIndex);
    setPaintTypeface(context, paint, fontIndex);
    return paint;
  }

  public static void setGradientAngle(Context context, int angle) {
    if (context != null) {
      PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putInt(PREF_GRADIENT_ANGLE, angle)
          .apply();
    }
  }

  /**
   * Maps colorIndex to a colour resource. Indices 0, 1 and 4 change with the material_you
   * preference and, for 0 and 1, night mode. Indices 30 and 31 use the stored custom colours.
   * Unlisted indices use bg_color_2_light, and any exception gives black.
   */
  private static void setPaintColor(Context context, Paint paint, int colorIndex) {
    if (context == null || paint == null) {
      return;
    }

    try {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Night mode is read from the current configuration's uiMode night bits, not from any
      // preference.
      boolean isDarkMode =
          (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
              == Configuration.UI_MODE_NIGHT_YES;
      boolean enableMonet = prefs.getBoolean("material_you", false);

      int iconCol = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
      int bgCol = prefs.getInt(PREF_WIDGET_BG_COLOR, DEFAULT_BG_COLOR);

      // Forces the stored colours fully opaque; e.g. a stored 0x80FF0000 becomes 0xFFFF0000.
      iconCol = Color.argb(255, Color.red(iconCol), Color.green(iconCol), Color.blue(iconCol));
      bgCol = Color.argb(255, Color.red(bgCol), Color.green(bgCol), Color.blue(bgCol));

      // Determine color resource based on the color index
      int colorRes;
      switch (colorIndex) {
        case 0: // Depends on Material You and night mode
          if (enableMonet) {
            colorRes = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
          } else {
            colorRes = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
          }
          break;
        case 1: // Depends on Material You and night mode
          if (enableMonet) {
            colorRes = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
          } else {
            colorRes = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
          }
          break;
        case 2:
          colorRes = R.color.bgOn;
          break;
        case 3:
          colorRes = R.color.bg;
          break;
        case 4:
          colorRes = enableMonet ? R.color.bg : R.color.bg_color_inverse_light;
          break;
        case 5:
          colorRes = R.color.font;
          break;
        case 6:
          colorRes = R.color.bgIcon;
          break;
        case 7:
          colorRes = R.color.font2;
          break;
        case 8:
          colorRes = R.color.font3;
          break;
        case 9:
          colorRes = R.color.buttonIcons;
          break;
        case 10:
          colorRes = R.color.buttonIcons2;
          break;
        case 11:
          colorRes = R.color.fontFixed;
          break;
        case 12:
          colorRes = R.color.button;
          break;
        case 13:
          colorRes = R.color.button2;
          break;
        case 14:
          colorRes = R.color.minute;
          break;
        case 15:
          colorRes = R.color.fixa;
          break;
        case 16: // Black
          colorRes = R.color.black;
          break;
        case 18: // White65
          colorRes = R.color.white65;
          break;
        case 19: // White50
          colorRes = R.color.white50;
          break;
        case 29: // White25
          colorRes = R.color.white25;
          break;
        case 20: // Blue
          colorRes = R.color.Blue;
          break;
        case 21: // Dark Blue
          colorRes = R.color.DarkBlue;
          break;
        case 22: // Pink
          colorRes = R.color.Pink;
          break;
        case 23: // Purple
          colorRes = R.color.Purple;
          break;
        case 24: // Red
          colorRes = R.color.Red;
          break;
        case 25: // Orange
          colorRes = R.color.Orange;
          break;
        case 26: // Yellow
          colorRes = R.color.Yellow;
          break;
        case 27: // Green
          colorRes = R.color.Green;
          break;
        case 28: // Teal
          colorRes = R.color.Teal;
          break;
        case 31: // Custom background color
          paint.setColor(bgCol); // fully opaque
          return;
        case 17: // White
        case 32: // White
          colorRes = R.color.white;
          break;
        case 30:
          paint.setColor(iconCol); // fully opaque
          return;
        default:
          colorRes = R.color.bg_color_2_light;
          break;
      }
      // getColor resolves the resource for the current configuration, so values can differ between
      // night and day resource folders.
      paint.setColor(context.getColor(colorRes));

    } catch (Exception e) {
      paint.setColor(Color.BLACK); // Fallback to black
    }
  }

  /**
   * Maps fontIndex to an asset path. Index 1 and every unlisted index use poppins_medium. A null
   * typeface or any exception gives Typeface.DEFAULT.
   */
  private static void setPaintTypeface(Context context, Paint paint, int fontIndex) {
    if (context == null || paint == null) {
      return;
    }

    try {
      String fontPath;
      switch (fontIndex) {
        case 2:
          fontPath = "fonts/popins_thin.ttf";
          break;
        case 3:
          fontPath = "fonts/poppins_extra_light.ttf";
          break;
        case 4:
          fontPath = "fonts/nothing_5_7.ttf";
          break;
        case 5:
          fontPath = "fonts/poppins_regular.ttf";
          break;
        case 6:
          fontPath = "fonts/glimmer_of_light.otf";
          break;

        case 7:
          fontPath = "fonts/robot_reg.ttf";
          break;

        case 8:
          fontPath = "fonts/arrow_ns.ttf";
          break;

        case 9:
          fontPath = "fonts/arrow_nr.ttf";
          break;

        case 10:
          fontPath = "fonts/ntype_mono.otf";
          break;

        case 11:
          fontPath = "fonts/ntype_.otf";
          break;

        case 12:
          fontPath = "fonts/arrow_shape_f.ttf";
          break;

        case 13:
          fontPath = "fonts/layer_1.ttf";
          break;

        case 14:
          fontPath = "fonts/layer_2.ttf";
          break;

        case 15:
          fontPath = "fonts/e1.ttf";
          break;

        case 16:
          fontPath = "fonts/e2.ttf";
          break;

        case 17:
          fontPath = "fonts/badoni.ttf";
          break;

        case 18:
          fontPath = "fonts/BodoniModa_9pt-SemiBold.ttf";
          break;

        case 19:
          fontPath = "fonts/I1.ttf";
          break;

        case 20:
          fontPath = "fonts/i2.ttf";
          break;

        case 21:
          fontPath = "fonts/BodoniModa_9pt-Bold.ttf";
          break;

        case 22:
          fontPath = "fonts/Nothing_Arrow_09-Regular.otf";
          break;

        case 23:
          fontPath = "fonts/prod_sans_reg.ttf";
          break;

        case 24:
          fontPath = "fonts/product_med.ttf";
          break;

        case 25:
          fontPath = "fonts/l1.ttf";
          break;

        case 26:
          fontPath = "fonts/samsungsharpsans.otf";
          break;

        case 27:
          fontPath = "fonts/samsungsharpsans-medium.otf";
          break;

        case 28:
          fontPath = "fonts/samsungsharpsans-bold.otf";
          break;

        case 29:
          fontPath = "fonts/clock-classic.ttf";
          break;

        case 30:
          fontPath = "fonts/Clock2021.ttf";
          break;

        case 31:
          fontPath = "fonts/Clock-Stripe.ttf";
          break;

        case 32:
          fontPath = "fonts/Clock_Stamp.ttf";
          break;

        case 33:
          fontPath = "fonts/14_triester_sans.otf";
          break;

        case 34:
          fontPath = "fonts/triester_sans.ttf";
          break;

        case 35:
          fontPath = "fonts/3d_isometric_black.ttf";
          break;

        case 36:
          fontPath = "fonts/3d_isometric_regular.ttf";
          break;

        case 37:
          fontPath = "fonts/ultra_squared_outlines.otf";
          break;

        case 38:
          fontPath = "fonts/ultra_squared_solid.otf";
          break;

        case 39:
          fontPath = "fonts/frederickathe_great_regular.ttf";
          break;

        case 40:
          fontPath = "fonts/m1.ttf";
          break;

        case 41:
          fontPath = "fonts/Q1.ttf";
          break;

        case 42:
          fontPath = "fonts/Q2.ttf";
          break;

        case 43:
          fontPath = "fonts/eastback_regular.ttf";
          break;

        case 44:
          fontPath = "fonts/be_true_to_your_school_regular.otf";
          break;

        case 45:
          fontPath = "fonts/aristeo_bold_line.ttf";
          break;

        case 0:
          fontPath = "fonts/popins_bold.ttf";
          break;
        default:
          fontPath = "fonts/poppins_medium.ttf";
      }

      // Typeface loading is delegated to WidgetTypefaceCache; a null result is treated as a
      // missing font.
      Typeface typeface = WidgetTypefaceCache.get(context, fontPath);
      if (typeface != null) {
        paint.setTypeface(typeface);
      } else {
        paint.setTypeface(Typeface.DEFAULT);
      }
    } catch (Exception e) {
      paint.setTypeface(Typeface.DEFAULT);
    }
  }
}
