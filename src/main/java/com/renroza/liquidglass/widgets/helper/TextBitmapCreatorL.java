/*
 * Renders a string into a transparent ARGB_8888 Bitmap for widgets, sizing the text to the device
 * and choosing paint color and font by integer index. Each public entry point reads DisplayMetrics
 * and passes the requested size with density, density-bucket, screen-width and orientation factors
 * to unnamed.MiscUtils.product5. It then builds a Paint with initializePaint, which applies
 * setPaintColor and then setPaintTypeface. The single-string paths measure the text with
 * calculateTextDimensions and draw it centered with createFinalBitmap, while the multi-color path
 * measures and draws its segments itself. The color, font, measuring and drawing helpers catch
 * exceptions and fall back to black, Typeface.DEFAULT, 50-pixel sizes or a null result.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

/**
 * Holds no state of its own: every member is static, so widgets calling it share only the default
 * preference store and the typeface cache.
 */
public class TextBitmapCreatorL {
    /**
     * Defaults and keys for the user-chosen widget colors read from default SharedPreferences;
     * only color indices 30 and 31 use these values.
     */
    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");
    private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";
    private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
    /**
     * Screen-width thresholds in dp for getScreenSizeAdjustment; a width equal to a threshold
     * falls into the smaller bucket because the comparisons use <=.
     */
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;
    /**
     * densityDpi values of the standard Android density buckets, from 120 to 640 dpi, compared
     * with <= in getDensityAdjustment.
     */
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    /**
     * DEFAULT_TEXT_SIZE replaces a non-positive requested size, MIN_TEXT_SIZE is the floor used by
     * createTextBitmapDot, and MIN_DIMENSION is the smallest bitmap side in pixels produced by the
     * measuring code.
     */
    private static final float DEFAULT_TEXT_SIZE = 14f;
    private static final float DEFAULT_DENSITY = 1.0f;
    private static final float MIN_TEXT_SIZE = 8f;
    private static final int MIN_DIMENSION = 50;

    /**
     * Orientation factor passed into the size calculation: 0.85 when the screen is wider than it
     * is tall in dp, 1.0 otherwise.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    /**
     * Maps densityDpi to a size factor by the first bucket it fits. Example: 440 dpi is above 320
     * and at most 480, so it returns 1.1; 560 dpi returns 1.2. The 240 to 320 and 320 to 480
     * buckets both give 1.1.
     */
    private static float getDensityAdjustment(int densityDpi) {
        if (densityDpi <= LDPI) return 0.75f;
        if (densityDpi <= MDPI) return 0.80f;
        if (densityDpi <= HDPI) return 0.90f;
        if (densityDpi <= XHDPI) return 1.1f;
        if (densityDpi <= XXHDPI) return 1.1f;
        return 1.2f;
    }

    /**
     * Maps screen width in dp to a size factor. Example: a 392 dp phone width is above 320 and at
     * most 480, giving 0.95; a 600 dp width gives 1.0 and an 800 dp width gives 1.1.
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        if (screenWidthDp <= SMALL_SCREEN) return 0.85f;
        if (screenWidthDp <= NORMAL_SCREEN) return 0.95f;
        if (screenWidthDp <= LARGE_SCREEN) return 1.0f;
        return 1.1f;
    }

    /**
     * Shortcut for the six-argument form with zero letter spacing; the dot and multi-color paths
     * use it.
     */
    private static Paint initializePaint(Context context, float textSize,
                                         int typefaceIndex, int colorIndex, boolean boldText) {
        return initializePaint(context, textSize, typefaceIndex, colorIndex, boldText, 0f);
    }

    /**
     * Builds an anti-aliased text Paint, returning null when context is missing or the size is not
     * positive, which callers treat as failure. Both color and typeface helpers swallow their own
     * errors, so with a valid context and size a Paint is always returned.
     */
    private static Paint initializePaint(Context context, float textSize,
                                         int typefaceIndex, int colorIndex, boolean boldText, float letterSpacing) {
        if (context == null || textSize <= 0) {
            return null;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        if (boldText) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        // Linear text turns off per-size glyph hinting, so glyph shapes and widths scale
        // proportionally with the text size set above.
        paint.setLinearText(true);
        // Letter spacing in ems.
        paint.setLetterSpacing(letterSpacing);


        setPaintColor(context, paint, colorIndex);
        setPaintTypeface(context, paint, typefaceIndex);

        return paint;
    }

    /**
     * Resolves colorIndex to a color and sets it on paint. Indices 0, 1 and 4 depend on the
     * material_you preference, 0 and 1 also on night mode; 30 and 31 use the stored user colors; 2
     * to 29 and 32 to 35 map to fixed color resources; any other index falls back to
     * bg_color_2_light.
     */
    private static void setPaintColor(Context context, Paint paint, int colorIndex) {
        if (context == null || paint == null) return;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
             // Masks uiMode down to its night bits, so only an explicit night configuration counts
             // as dark; both NIGHT_NO and NIGHT_UNDEFINED select the light variants.
             int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
              boolean isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;

            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            int iconColor = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
            int bgColor = prefs.getInt(PREF_WIDGET_BG_COLOR, DEFAULT_BG_COLOR);

            // Forces alpha to 255 on both stored colors so text drawn with indices 30 and 31 is
            // fully opaque: a stored 0x80FF0000 becomes 0xFFFF0000.
            int backgroundColorWithAlpha255 = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
            int bg2ColorWithAlpha255 = Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

            int colorResId;
            switch (colorIndex) {
                case 0: // bg_color_2
                    // Four-way choice: material_you picks the _you resource pair, and dark mode
                    // picks the dark member of whichever pair applies; case 1 encodes the same
                    // choice as a nested ternary.
                    if (isMaterialYou) {
                        colorResId= isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        if (isDarkMode) {
                            colorResId= R.color.bg_color_2_dark;
                        }else{
                            colorResId= R.color.bg_color_2_light;
                        }

                    }
                    break;

                case 1: // bg_color_3
                    colorResId = isMaterialYou ? isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you : isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    break;
                case 2: // bgOn
                    colorResId = R.color.bgOn;
                    break;
                case 3: // bg
                    colorResId = R.color.bg;
                    break;
                case 4: // bg_color_inverse_light
                    // With material_you on, this index reuses the same bg resource as index 3
                    // instead of the inverse-light color.
                    if(isMaterialYou){
                        colorResId= R.color.bg;
                    }else{
                        colorResId= R.color.bg_color_inverse_light;
                    }
                    break;

                case 5: // font
                    colorResId = R.color.font;
                    break;
                case 6: // bgIcon
                    colorResId = R.color.bgIcon;
                    break;
                case 7: // font2
                    colorResId = R.color.font2;
                    break;
                case 8: // font3
                    colorResId = R.color.font3;
                    break;
                case 9: // buttonIcons
                    colorResId = R.color.buttonIcons;
                    break;
                case 10: // buttonIcons2
                    colorResId = R.color.buttonIcons2;
                    break;
                case 11: // fontFixed
                    colorResId = R.color.fontFixed;
                    break;
                case 12: // button
                    colorResId = R.color.button;
                    break;
                case 13: // button2
                    colorResId = R.color.button2;
                    break;
                case 14: // minute
                    colorResId = R.color.minute;
                    break;
                case 15: // fixa
                    colorResId = R.color.fixa;
                    break;
                case 16: // black
                    colorResId = R.color.black;
                    break;

                case 17: // white
                    colorResId = R.color.white;
                    break;
                case 18: // white65
                    colorResId = R.color.white65;
                    break;
                case 19: // white50
                    colorResId = R.color.white50;
                    break;
                case 20: // Blue
                    colorResId = R.color.Blue;
                    break;
                case 21: // DarkBlue
                    colorResId = R.color.DarkBlue;
                    break;
                case 22: // Pink
                    colorResId = R.color.Pink;
                    break;
                case 23: // Purple
                    colorResId = R.color.Purple;
                    break;
                case 24: // Red
                    colorResId = R.color.Red;
                    break;
                case 25: // Orange
                    colorResId = R.color.Orange;
                    break;
                case 26: // Yellow
                    colorResId = R.color.Yellow;
                    break;
                case 27: // Green
                    colorResId = R.color.Green;
                    break;
                case 28: // Teal
                    colorResId = R.color.Teal;
                    break;
                case 29: // white25
                    colorResId = R.color.white25;
                    break;
                case 30: // widget icon color from preferences, fully opaque
                    // Returns early because the color is already a value, not a resource id to
                    // resolve through context.getColor below.
                    paint.setColor(backgroundColorWithAlpha255);
                    return;
                case 31:  // widget background color from preferences, fully opaque
                    paint.setColor(bg2ColorWithAlpha255);
                    return;
                case 32: // white30
                    colorResId = R.color.white30;
                    break;
                case 33: // white20
                    colorResId = R.color.white20;
                    break;
                case 34: // white35
                    colorResId = R.color.white35;
                    break;
                case 35: // white45
                    colorResId = R.color.white45;
                    break;
                default:
                    colorResId = R.color.bg_color_2_light;
                    break;
            }

            // context.getColor resolves the resource against the configuration of the context
            // passed in, so qualified resources such as night variants follow that context.
            paint.setColor(context.getColor(colorResId));

        } catch (Exception e) {
            // Catches preference and resource failures, including the ClassCastException getInt
            // throws when a key was stored with another type; the paint is then black.
            paint.setColor(Color.BLACK);
        }
    }

    /**
     * Maps typefaceIndex to a font asset path and applies the Typeface that WidgetTypefaceCache
     * returns for it. Several indices share a file (48 and 58, 75 and 77, 7 and 13), and index 1,
     * like any unlisted index, falls to poppins_medium. A null from the cache or any exception
     * leaves the paint on Typeface.DEFAULT.
     */
    private static void setPaintTypeface(Context context, Paint paint, int typefaceIndex) {
        if (context == null || paint == null) return;

        try {
            String typefacePath;
            switch (typefaceIndex) {
                case 0:
                    typefacePath = "fonts/popins_bold.ttf";
                    break;
                case 2:
                    typefacePath = "fonts/popins_thin.ttf";
                    break;
                case 3:
                    typefacePath = "fonts/poppins_extra_light.ttf";
                    break;
                case 4:
                    typefacePath = "fonts/nothing_5_7.ttf";
                    break;
                case 5:
                    typefacePath = "fonts/poppins_regular.ttf";
                    break;
                case 6:
                    typefacePath = "fonts/glimmer_of_light.otf";
                    break;
                case 8:
                    typefacePath = "fonts/arrow_ns.ttf";
                    break;
                case 9:
                    typefacePath = "fonts/arrow_nr.ttf";
                    break;
                case 10:
                    typefacePath = "fonts/ntype_mono.otf";
                    break;
                case 11:
                    typefacePath = "fonts/ntype_.otf";
                    break;
                case 12:
                    typefacePath = "fonts/arrow_shape_f.ttf";
                    break;
                case 14:
                    typefacePath = "fonts/layer_2.ttf";
                    break;
                case 15:
                    typefacePath = "fonts/product_med.ttf";
                    break;
                case 16:
                    typefacePath = "fonts/prod_sans_reg.ttf";
                    break;
                case 17:
                    typefacePath = "fonts/e1.ttf";
                    break;
                case 18:
                    typefacePath = "fonts/e2.ttf";
                    break;
                case 19:
                    typefacePath = "fonts/d1.ttf";
                    break;
                case 20:
                    typefacePath = "fonts/d2.ttf";
                    break;
                case 21:
                    typefacePath = "fonts/g1.ttf";
                    break;
                case 22:
                    typefacePath = "fonts/kingdom.ttf";
                    break;
                case 23:
                    typefacePath = "fonts/product_sans_bold.ttf";
                    break;
                case 24:
                    typefacePath = "fonts/product_sans_thin.ttf";
                    break;
                case 25:
                    typefacePath = "fonts/h1.ttf";
                    break;
                case 26:
                    typefacePath = "fonts/c1.ttf";
                    break;
                case 27:
                    typefacePath = "fonts/joker.otf";
                    break;
                case 28:
                    typefacePath = "fonts/modak.ttf";
                    break;
                case 29:
                    typefacePath = "fonts/rotation.ttf";
                    break;
                case 30:
                    typefacePath = "fonts/Dealyo.ttf";
                    break;
                case 31:
                    typefacePath = "fonts/MrsSheppards-Regular.ttf";
                    break;
                case 32:
                    typefacePath = "fonts/k1.ttf";
                    break;
                case 33:
                    typefacePath = "fonts/j1.ttf";
                    break;
                case 34:
                    typefacePath = "fonts/bebas__.ttf";
                    break;
                case 35:
                    typefacePath = "fonts/caramel and vanilla.ttf";
                    break;
                case 36:
                    typefacePath = "fonts/cliquelly.ttf";
                    break;
                case 37:
                    typefacePath = "fonts/Muthiara demo version.otf";
                    break;
                case 38:
                    typefacePath = "fonts/phantomstormhalf.ttf";
                    break;
                case 39:
                    typefacePath = "fonts/cq mono.otf";
                    break;
                case 40:
                    typefacePath = "fonts/I1.ttf";
                    break;
                case 41:
                    typefacePath = "fonts/i2.ttf";
                    break;
                case 42:
                    typefacePath = "fonts/glass houses.ttf";
                    break;
                case 43:
                    typefacePath = "fonts/m1.ttf";
                    break;
                case 44:
                    typefacePath = "fonts/ma1.ttf";
                    break;
                case 45:
                    typefacePath = "fonts/clock-classic.ttf";
                    break;
                case 46:
                    typefacePath = "fonts/new.ttf";
                    break;
                case 47:
                    typefacePath = "fonts/productsans-black.ttf";
                    break;
                case 48:
                case 58:
                    typefacePath = "fonts/Triester Sans.ttf";
                    break;
                case 49:
                    typefacePath = "fonts/Triester Sans Outline.ttf";
                    break;
                case 50:
                    typefacePath = "fonts/n2.ttf";
                    break;
                case 51:
                    typefacePath = "fonts/n1.ttf";
                    break;
                case 52:
                    typefacePath = "fonts/Montreau-Regular.ttf";
                    break;
                case 53:
                    typefacePath = "fonts/P1.ttf";
                    break;
                case 54:
                    typefacePath = "fonts/P2.ttf";
                    break;
                case 55:
                    typefacePath = "fonts/O1.ttf";
                    break;
                case 56:
                    typefacePath = "fonts/layer_1.ttf";
                    break;
                case 57:
                    typefacePath = "fonts/that_appeal_free_demo.otf";
                    break;
                case 59:
                    typefacePath = "fonts/Q1.ttf";
                    break;
                case 60:
                    typefacePath = "fonts/Q2.ttf";
                    break;
                case 61:
                    typefacePath = "fonts/UltraSquared-outlines.otf";
                    break;
                case 62:
                    typefacePath = "fonts/UltraSquared-Solid.otf";
                    break;
                case 63:
                    typefacePath = "fonts/14_triester_sans.otf";
                    break;
                case 64:
                    typefacePath = "fonts/samsungsharpsans-bold.otf";
                    break;
                case 65:
                    typefacePath = "fonts/selma-medium.ttf";
                    break;
                case 66:
                    typefacePath = "fonts/godplan.otf";
                    break;
                case 67:
                    typefacePath = "fonts/samsungsharpsans-medium.otf";
                    break;
                case 68:
                    typefacePath = "fonts/Renroza43.ttf";
                    break;
                case 69:
                    typefacePath = "fonts/Font-Fabric-Heavy-Italic.otf";
                    break;
                case 70:
                    typefacePath = "fonts/Renroza41.ttf";
                    break;
                case 71:
                    typefacePath = "fonts/Kenney_Rocket_Square.ttf";
                    break;
                case 72:
                    typefacePath = "fonts/pxll.ttf";
                    break;
                case 73:
                    typefacePath = "fonts/advanced_dot_digital-7.ttf";
                    break;
                case 74:
                    typefacePath = "fonts/RenroZa17.ttf";
                    break;

                case 77:
                case 75:
                    typefacePath = "fonts/Pixel_Space_Personal_Use.ttf";
                    break;

                case 76:
                    typefacePath = "fonts/Retro Stereo Wide.ttf";
                    break;
                case 78:
                    typefacePath = "fonts/black_circuit_demo.otf";
                    break;
                case 79:
                    typefacePath = "fonts/hokjesgeest_m2pg2.ttf";
                    break;
                case 80:
                    typefacePath = "fonts/kwark_e9qvn.ttf";
                    break;
                case 81:
                    typefacePath = "fonts/origa.ttf";
                    break;
                case 7:
                case 13:
                    typefacePath = "fonts/robot_reg.ttf";
                    break;
                default:
                    typefacePath = "fonts/poppins_medium.ttf";
                    break;
            }

            Typeface typeface = WidgetTypefaceCache.get(context, typefacePath);
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            paint.setTypeface(Typeface.DEFAULT);
        }
    }


    /**
     * Computes the bitmap size in pixels: the advance width plus 8 dp on each side, and the larger
     * of the glyph-bounds height and ascent plus descent plus 12 dp above and below, each side
     * floored at MIN_DIMENSION. Null paint or null or blank text returns a 50 by 50 square, which
     * is what createTextBitmap's single-space substitute gets.
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        if (paint == null || text == null || text.trim().isEmpty()) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }

        // A non-positive density would make the padding zero or negative, so 1.0 is used instead.
        if (density <= 0) density = DEFAULT_DENSITY;

        try {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            Paint.FontMetrics metrics = paint.getFontMetrics();
            final int verticalPadding = (int) (12 * density);
            final int horizontalPadding = (int) (8 * density);

            // Using the font metrics as a lower bound keeps heights stable across strings: text
            // without ascenders or descenders still gets room for the full ascent and descent.
            float textHeight = Math.max(bounds.height(),
                    Math.abs(metrics.ascent) + Math.abs(metrics.descent));

            // measureText gives the advance width, which includes letter spacing and trailing
            // spaces, rather than the tight ink bounds.
            float textWidth = paint.measureText(text);

            if (textHeight <= 0) textHeight = MIN_DIMENSION;
            if (textWidth <= 0) textWidth = MIN_DIMENSION;

            // Example at density 2.0: padding is 16 px horizontal and 24 px vertical, so a string
            // 100 px wide and 40 px tall gives ceil(100 + 32) = 132 by ceil(40 + 48) = 88.
            int width = Math.max(MIN_DIMENSION,
                    (int) Math.ceil(textWidth + (horizontalPadding * 2)));
            int height = Math.max(MIN_DIMENSION,
                    (int) Math.ceil(textHeight + (verticalPadding * 2)));

            return new Point(width, height);

        } catch (Exception e) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
    }

    /**
     * Draws text once onto a new transparent bitmap of the given size, centered both ways, and
     * tags it with densityDpi. Returns null on invalid input or any exception, such as a failed
     * allocation.
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDpi) {
        if (paint == null || text == null || dimensions == null ||
                dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        try {
            if (densityDpi <= 0) densityDpi = 160;

            Bitmap result = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            Paint.FontMetrics metrics = paint.getFontMetrics();

            // Prefers the tight glyph height for vertical centering; font metrics are used only
            // when the bounds are empty, as for a lone space.
            float textHeight = textBounds.height() > 0 ? textBounds.height() :
                    Math.abs(metrics.ascent) + Math.abs(metrics.descent);

            // Centers the ink box: textBounds.top is the negative distance from baseline to the
            // top of the glyphs, so subtracting it moves from the box top to the baseline.
            // Example: bitmap height 88, ink height 30 and top -28 give a baseline at 29 + 28 =
            // 57.
            float y = (dimensions.y - textHeight) / 2f - textBounds.top;

            // When the bounds-based baseline is unusable, centers the ascent-plus-descent band
            // instead, or 70 percent of the bitmap height if that band is zero, and places the
            // baseline descent pixels above the band's bottom.
            if (Float.isNaN(y) || y <= 0) {
                textHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
                if (textHeight <= 0) textHeight = dimensions.y * 0.7f;
                y = (dimensions.y + textHeight) / 2f - metrics.descent;
            }

            float measuredWidth = paint.measureText(text);

            float textWidth = measuredWidth > 0 ? measuredWidth : textBounds.width();
            // Centers on the advance width; the clamps then shift the text right when glyphs
            // overhang left of the origin (negative bounds.left) and keep x from going negative
            // when the text is wider than the bitmap.
            float x = (dimensions.x - textWidth) / 2f;

            if (x < -textBounds.left) x = -textBounds.left;
            if (x < 0) x = 0;

            canvas.drawText(text, x, y, paint);

            // The recorded density lets Android scale the bitmap relative to the density of the
            // display it is drawn on.
            result.setDensity(densityDpi);
            return result;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Convenience overload with zero letter spacing.
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int typefaceIndex, int colorIndex, boolean boldText) {
        return createTextBitmap(context, text, textSize, typefaceIndex, colorIndex, boldText, 0f);
    }

    /**
     * Main entry, returning null for a null context or when a later step fails. Null or blank text
     * is replaced by a single space, so a blank 50 by 50 bitmap is still produced.
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int typefaceIndex, int colorIndex, boolean boldText,
                                          float letterSpacing) {
        if (context == null) return null;
        if (text == null || text.trim().isEmpty()) text = " ";

        if (textSize <= 0) textSize = DEFAULT_TEXT_SIZE;

        // Converts pixels to dp to pick the screen bucket and orientation; zero metrics fall back
        // to density 1.0, 160 dpi and a 480 dp square. Example: 1080 by 2400 px at density 2.75 is
        // 392 by 872 dp, so portrait with factor 1.0 and screen factor 0.95.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (density <= 0) density = DEFAULT_DENSITY;
        int densityDpi = metrics.densityDpi;
        if (densityDpi <= 0) densityDpi = MDPI;
        int screenWidthDp = (int) (metrics.widthPixels / density);
        int screenHeightDp = (int) (metrics.heightPixels / density);
        if (screenWidthDp <= 0) screenWidthDp = 480;
        if (screenHeightDp <= 0) screenHeightDp = 480;

        boolean isLandscape = screenWidthDp > screenHeightDp;
        float orientationAdjust = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        // The requested size and the four factors go to unnamed.MiscUtils.product5; a non-positive
        // result is replaced by the default size in pixels.
        float scaledTextSize = unnamed.MiscUtils.product5(
                textSize,
                density,
                getDensityAdjustment(densityDpi),
                getScreenSizeAdjustment(screenWidthDp),
                orientationAdjust);
        if (scaledTextSize <= 0) scaledTextSize = DEFAULT_TEXT_SIZE * density;

        Paint paint = initializePaint(context, scaledTextSize, typefaceIndex, colorIndex, boldText, letterSpacing);
        if (paint == null) return null;

        // Dimensions come from the same Paint used for drawing, so the measured box and the drawn
        // text share one size, typeface and letter spacing.
        Point dimensions = calculateTextDimensions(paint, text, density);
        if (dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) return null;

        return createFinalBitmap(paint, text, dimensions, densityDpi);
    }

    /**
     * Variant for labels: text over 19 characters is cut to its first 19 plus four dots, the size
     * is floored at 8 before and after scaling, and letter spacing is zero. A null context, blank
     * text or a caught exception yields the small fallback bitmap instead of null.
     */
    public static Bitmap createTextBitmapDot(Context context, String text, float textSize,
                                             int typefaceIndex, int colorIndex, boolean boldText) {
        if (context == null) {
            Log.w("ContentValues", "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        if (text == null || text.trim().isEmpty()) {
            Log.w("ContentValues", "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        textSize = Math.max(textSize, MIN_TEXT_SIZE);

        try {
            // Example: a 25-character title keeps characters 0 to 18 and becomes 23 characters
            // long with the dots.
            final String processedText = text.length() > 19 ?
                    text.substring(0, 19).concat("....") : text;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Density below 1.0 is raised to 1.0 here, so the density factor and the padding never
            // drop below their mdpi values.
            float density = Math.max(metrics.density, 1.0f);
            int densityDpi = metrics.densityDpi;

            int screenWidthDp = (int) (metrics.widthPixels / density);
            int screenHeightDp = (int) (metrics.heightPixels / density);
            boolean isLandscape = screenWidthDp > screenHeightDp;

            float orientationAdjust = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;
            float adjustedSize = unnamed.MiscUtils.product5(
                    textSize,
                    density,
                    getDensityAdjustment(densityDpi),
                    getScreenSizeAdjustment(screenWidthDp),
                    orientationAdjust);

            // Flooring the result again keeps a small requested size at least 8 pixels after the
            // screen and orientation factors have shrunk it.
            Paint paint = initializePaint(context, Math.max(adjustedSize, MIN_TEXT_SIZE),
                    typefaceIndex, colorIndex, boldText);

            Point dimensions = calculateTextDimensions(paint, processedText, density);
            return createFinalBitmap(paint, processedText, dimensions, densityDpi);

        } catch (Exception e) {
            Log.e("ContentValues", "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * A blank transparent 50 by 20 bitmap at mdpi; if creating it throws, a 1 by 1 bitmap is
     * returned instead.
     */
    private static Bitmap createFallbackBitmap() {
        try {
            Bitmap fallback = Bitmap.createBitmap(MIN_DIMENSION, 20, Bitmap.Config.ARGB_8888);
            fallback.setDensity(MDPI);
            return fallback;
        } catch (Exception e) {
            Log.e("ContentValues", "Error creating fallback bitmap", e);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Draws several strings side by side, each with its own color index but one shared size,
     * typeface and boldness; the arrays must be non-null and of equal length or null is returned.
     * Width is the summed advance widths plus padding, height the largest ascent plus descent plus
     * padding, so empty arrays give a blank bitmap of at least 50 by 50.
     */
    public static Bitmap createMultiColorTextBitmap(Context context, String[] texts, int[] colorIndices,
                                                    float textSize, int typefaceIndex, boolean boldText) {
        if (context == null || texts == null || colorIndices == null || texts.length != colorIndices.length) {
            return null;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density <= 0 ? 1.0f : metrics.density;
        int densityDpi = metrics.densityDpi > 0 ? metrics.densityDpi : 160;

        int screenWidthDp = (int) (metrics.widthPixels / density);
        int screenHeightDp = (int) (metrics.heightPixels / density);
        boolean isLandscape = screenWidthDp > screenHeightDp;

        float orientationAdjust = isLandscape ? LANDSCAPE_ADJUSTMENT : 1.0f;
        float adjustedSize = unnamed.MiscUtils.product5(
                textSize,
                density,
                getDensityAdjustment(densityDpi),
                getScreenSizeAdjustment(screenWidthDp),
                orientationAdjust);
        if (adjustedSize <= 0) adjustedSize = DEFAULT_TEXT_SIZE * density;

        Paint[] paints = new Paint[texts.length];

        float totalWidth = 0;
        float maxHeight = 0;

        // The first pass only measures, so the bitmap can be allocated once at its final size
        // before any drawing.
        for (int i = 0; i < texts.length; i++) {
            paints[i] = initializePaint(context, adjustedSize, typefaceIndex, colorIndices[i], boldText);
            if (paints[i] != null) {
                totalWidth += paints[i].measureText(texts[i]);

                Paint.FontMetrics metrics1 = paints[i].getFontMetrics();
                float height = Math.abs(metrics1.ascent) + Math.abs(metrics1.descent);
                maxHeight = Math.max(maxHeight, height);
            }
        }

        final int horizontalPadding = (int) (8 * density);
        final int verticalPadding = (int) (12 * density);

        int width = Math.max(MIN_DIMENSION, (int) Math.ceil(totalWidth + (horizontalPadding * 2)));
        int height = Math.max(MIN_DIMENSION, (int) Math.ceil(maxHeight + (verticalPadding * 2)));

        try {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            // The second pass advances x by each segment's measured width, the same widths summed
            // above, so segments abut without gaps starting after the left padding.
            float currentX = horizontalPadding;

            for (int i = 0; i < texts.length; i++) {
                if (paints[i] != null) {
                    Paint.FontMetrics metrics2 = paints[i].getFontMetrics();
                    float textHeight = Math.abs(metrics2.ascent) + Math.abs(metrics2.descent);
                    // Each segment centers its own ascent-plus-descent band; since size and
                    // typeface are shared, every segment gets the same baseline.
                    float y = (height + textHeight) / 2f - metrics2.descent;

                    canvas.drawText(texts[i], currentX, y, paints[i]);
                    currentX += paints[i].measureText(texts[i]);
                }
            }

            result.setDensity(densityDpi);
            return result;

        } catch (Exception e) {
            Log.e("ContentValues", "Error creating multi-color bitmap", e);
            return null;
        }
    }

}
