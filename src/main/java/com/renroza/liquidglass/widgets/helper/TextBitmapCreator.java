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

import unnamed.MiscUtils;

/**
 * TextBitmapCreator - Creates bitmap from text for widget rendering
 */
public class TextBitmapCreator {

    /**
     * These preference keys are shared with the place where the widget colours are saved. Renaming
     * them loses the stored values.
     */
    private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";
    private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
    /**
     * These defaults apply only when no colour has been saved under the key.
     */
    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000"); // Black
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00"); // Yellow

    // Configuration
    private static final float MIN_TEXT_SIZE = 8f;
    private static final float DEFAULT_TEXT_SIZE = 14f;
    private static final int MIN_DIMENSION = 50;

    // Screen density adjustments
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1f;

    // Density category constants
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen width thresholds
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // density
    private static float getDensityAdjustment(int densityDpi) {
        // The thresholds are upper bounds and inclusive. For example, 400 dpi falls in the 480
        // tier and gets 1.1, and only densities above 480 reach 1.2.
        if (densityDpi <= LDPI) {        // 120 dpi (ldpi)
            return 0.75f;                // Significantly smaller for very low density
        } else if (densityDpi <= MDPI) { // 160 dpi (mdpi) - baseline
            return 0.8f;                 // Slightly smaller than baseline
        } else if (densityDpi <= HDPI) { // 240 dpi (hdpi)
            return 0.9f;                 // Slightly smaller than baseline
        } else if (densityDpi <= XHDPI) { // 320 dpi (xhdpi)
            return 1.1f;                 // Larger for high density
        } else if (densityDpi <= XXHDPI) { // 480 dpi (xxhdpi)
            return 1.1f;                 // Larger for very high density
        } else {                         // 640+ dpi (xxxhdpi and above)
            return 1.2f;                 // Largest for ultra-high density
        }
    }

    // Screen group adjustment
    // A multiplier based on the actual screen width in DP:
    // - Small screens (width <= 320 dp) get a small scale (0.85) to avoid overflow.
    // - Normal screens (<= 480 dp) use a near-base scale (0.95).
    // - Large screens (<= 720 dp) use the baseline scale (1.0).
    // - Super wide screens (> 720 dp, e.g., landscape tablets) get a slight boost (1.1).
    // This normalizes text size across different devices so UI elements look consistent.
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        // The bounds are inclusive, so exactly 320 dp gets 0.85 and 321 dp gets 0.95.
        if (screenWidthDp <= SMALL_SCREEN) {               // 320dp and below (small devices)
            return 0.85f;
        } else if (screenWidthDp <= NORMAL_SCREEN) {       // 480dp and below (normal devices)
            return 0.95f;
        } else if (screenWidthDp <= LARGE_SCREEN) {        // 720dp and below (large devices)
            return 1.0f;
        } else {
            return 1.1f;  // For very wide screens (tablets in landscape, desktop modes)
        }
    }

    /**
     * Initialize paint with all parameters
     *
     * @param context     Context for accessing resources
     * @param textSize    Scaled text size value
     * @param typefaceId  Typeface identifier
     * @param colorIndex  Color resource index
     * @param boldtext    Whether to make text bold
     * @return Configured Paint object or null on invalid input
     */
    private static Paint initializePaint(Context context,
                                         float textSize,
                                         int typefaceId,
                                         int colorIndex,
                                         boolean boldtext) {
        // Returns null rather than a paint with no usable size. Callers treat null as a rendering
        // failure.
        if (context == null || textSize <= 0) {
            return null;
        }

        Paint tarteelPaint = new Paint();
        tarteelPaint.setTextSize(textSize);
        tarteelPaint.setAntiAlias(true); // smooth edges
        tarteelPaint.setSubpixelText(true); // better small text rendering
        if (boldtext) {
            tarteelPaint.setFakeBoldText(true);
        } else {
            tarteelPaint.setFakeBoldText(false);
        }

        tarteelPaint.setLinearText(true); // ensures fonts render at correct size
        // Colour and typeface are set independently, so a failure in one still leaves the other
        // applied.
        setPaintColor(context, tarteelPaint, colorIndex);
        setPaintTypeface(context, tarteelPaint, typefaceId);

        return tarteelPaint;
    }

    /**
     * Set paint color based on color index
     *
     * @param context    Context for accessing colors
     * @param paint      Paint object to configure
     * @param colorIndex Color resource index
     */
    private static void setPaintColor(Context context, Paint paint, int colorIndex) {
        if (context == null || paint == null) {
            return;
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Detect dark mode
            int nightModeFlags = context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkMode = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);

            // Get Material You setting
            boolean materialYou = prefs.getBoolean("material_you", false);

            // Read saved colors, forced to full opacity
            int savedIcon = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
            int savedBg   = prefs.getInt(PREF_WIDGET_BG_COLOR,   DEFAULT_BG_COLOR);
            // The alpha of the saved colours is forced to 255, so a stored translucent value still
            // draws fully opaque.
            int iconRgb = Color.argb(255, Color.red(savedIcon), Color.green(savedIcon), Color.blue(savedIcon));
            int bgRgb   = Color.argb(255, Color.red(savedBg), Color.green(savedBg), Color.blue(savedBg));

            int colorResId;

            // Index numbers are stored or passed by callers, so existing numbers must keep their
            // colour. Indices 30 and 31 sit between resource entries and are handled separately.
            switch (colorIndex) {
                case 0:
                    if (materialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        colorResId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    }
                    break;

                case 1:
                    if (materialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    } else {
                        colorResId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    }
                    break;

                case 2:  colorResId = R.color.bgOn; break;
                case 3:  colorResId = R.color.bg; break;
                case 4:
                    if (materialYou) {
                        colorResId = R.color.bg;
                    } else {
                        colorResId = R.color.bg_color_inverse_light;
                    }
                    break;
                case 5:  colorResId = R.color.font; break;
                case 6:  colorResId = R.color.bgIcon; break;
                case 7:  colorResId = R.color.font2; break;
                case 8:  colorResId = R.color.font3; break;
                case 9:  colorResId = R.color.buttonIcons; break;
                case 10: colorResId = R.color.buttonIcons2; break;
                case 11: colorResId = R.color.fontFixed; break;
                case 12: colorResId = R.color.button; break;
                case 13: colorResId = R.color.button2; break;
                case 14: colorResId = R.color.minute; break;
                case 15: colorResId = R.color.fixa; break;

                case 16: colorResId = R.color.black; break;
                case 17: colorResId = R.color.white; break;
                case 18: colorResId = R.color.white65; break;
                case 19: colorResId = R.color.white50; break;
                case 20: colorResId = R.color.Blue; break;
                case 21: colorResId = R.color.DarkBlue; break;
                case 22: colorResId = R.color.Pink; break;
                case 23: colorResId = R.color.Purple; break;
                case 24: colorResId = R.color.Red; break;
                case 25: colorResId = R.color.Orange; break;
                case 26: colorResId = R.color.Yellow; break;
                case 27: colorResId = R.color.Green; break;
                case 28: colorResId = R.color.Teal; break;
                case 29: colorResId = R.color.white25; break;

                // Mappings for saved colors
                case 30: // saved icon color
                    // Colours saved in preferences skip the resource lookup and return at once.
                    // The Material You and dark mode settings do not affect these two indices.
                    paint.setColor(iconRgb);
                    return;
                case 31: // saved background color
                    paint.setColor(bgRgb);
                    return;

                case 32: colorResId = R.color.white30; break;
                case 33: colorResId = R.color.white20; break;
                case 34: colorResId = R.color.white35; break;
                case 35: colorResId = R.color.white45; break;
                case 36: colorResId = R.color.white40; break;

                // An unknown index, including a negative one, falls back to the light variant of
                // the first background colour. That colour does not depend on the dark mode or
                // Material You settings.
                default:
                    colorResId = R.color.bg_color_2_light;
                    break;
            }

            paint.setColor(context.getColor(colorResId));

        } catch (Exception e) {
            // Any exception while reading preferences or resolving the colour, such as a missing
            // resource id, leaves the paint black.
            paint.setColor(Color.BLACK); // fallback
        }
    }

    /**
     * Set paint typeface based on typeface ID with caching
     *
     * @param context    Context for accessing assets
     * @param paint      Paint object to configure
     * @param typefaceId Typeface identifier
     */
    private static void setPaintTypeface(Context context, Paint paint, int typefaceId) {
        if (context == null || paint == null) {
            return;
        }

        try {
            String typefacePath = "fonts/robot_reg.ttf"; // Default fallback

            // Ids are passed in by callers, so existing numbers must keep their font file. Id 7 is
            // handled at the end of the switch.
            switch (typefaceId) {
                case 0:
                    typefacePath = "fonts/popins_bold.ttf";
                    break;
                case 1:
                    typefacePath = "fonts/poppins_medium.ttf";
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
                case 13: // DEFAULT
                    typefacePath = "fonts/robot_reg.ttf";
                    break;
                case 14:
                    typefacePath = "fonts/layer_2.ttf";
                    break;
                // Two ids share one font file here, and ids 48 and 58 also share one below.
                // Changing either path affects both ids.
                case 15: case 67:
                    typefacePath = "fonts/samsungsharpsans-medium.otf";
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
                    typefacePath = "fonts/BodoniModa_9pt-BoldItalic.ttf";
                    break;
                case 74:
                    typefacePath = "fonts/LTEnergy-BoldItalic.ttf";
                    break;
                case 75:
                    typefacePath = "fonts/zentrovax.otf";
                    break;
                case 76:
                    typefacePath = "fonts/Santa_Christmas.otf";
                    break;
                case 77:
                    typefacePath = "fonts/Pixel_Space_Personal_Use.ttf";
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

                // Ids 7 and 13 both map to the same font file.
                case 7:
                    typefacePath = "fonts/robot_reg.ttf";
                    break;

                // Unknown ids get the medium weight face, not the initial value set above. Every
                // path overwrites typefacePath, so that initial value is never used.
                default:
                    typefacePath = "fonts/poppins_medium.ttf";
                    break;
            }

            // Load through WidgetTypefaceCache instead of loading directly
            Typeface typeface = WidgetTypefaceCache.get(context, typefacePath);
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            // Fallback to default typeface on error
            paint.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Calculate text dimensions using modern Paint.FontMetrics
     *
     * @param paint       Configured Paint object
     * @param text        Text to measure
     * @param densityFactor Density scaling factor
     * @return Point containing text width and height
     */
    private static Point calculateTextDimensions(Paint paint, String text, float densityFactor) {
        // A null paint, null text or blank text gives the minimum square, not null. Callers
        // therefore always get positive dimensions from here.
        if (paint == null || text == null || text.trim().isEmpty()) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }

        // A non-positive factor is treated as 1, so the padding never becomes zero or negative.
        if (densityFactor <= 0) {
            densityFactor = 1f;
        }

        try {
            // Measure text bounds
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);

            // Get font metrics
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            // Calculate width and height
            int horizontalPadding = (int) (8 * densityFactor);
            int verticalPadding = (int) (12 * densityFactor);

            // The height is the larger of the glyph bounds and the font's ascent plus descent.
            // Strings of the same size then usually get the same height whatever glyphs they
            // contain, and tall glyphs still fit.
            float textHeight = Math.max(
                    textBounds.height(),
                    Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent)
            );

            // The width uses the advance width from measureText rather than the bounds width, so
            // the trailing side bearing and spaces count toward the size.
            float textWidth = paint.measureText(text);

            // Apply fallbacks for invalid values
            if (textHeight <= 0) textHeight = MIN_DIMENSION;
            if (textWidth <= 0) textWidth = MIN_DIMENSION;

            // Add padding and ensure minimum dimensions
            int finalWidth = Math.max(MIN_DIMENSION,
                    (int) Math.ceil(textWidth + (horizontalPadding * 2)));
            // Both sides are floored at MIN_DIMENSION (50 px), so short text still yields a bitmap
            // at least 50 x 50.
            int finalHeight = Math.max(MIN_DIMENSION,
                    (int) Math.ceil(textHeight + (verticalPadding * 2)));

            return new Point(finalWidth, finalHeight);

        } catch (Exception e) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
    }

    /**
     * Create final bitmap with calculated dimensions
     *
     * @param paint          Configured Paint object
     * @param text           Text to draw
     * @param textDimensions Calculated text dimensions
     * @param screenDensity  Screen density DPI
     * @return Created bitmap or null on error
     */
    private static Bitmap createFinalBitmap(Paint paint,
                                            String text,
                                            Point textDimensions,
                                            int screenDensity) {
        // Bitmap.createBitmap rejects zero or negative sizes, so those return null before
        // allocation.
        if (paint == null || text == null || textDimensions == null ||
                textDimensions.x <= 0 || textDimensions.y <= 0) {
            return null;
        }

        try {
            if (screenDensity <= 0) screenDensity = DisplayMetrics.DENSITY_DEFAULT;

            // Create target bitmap
            Bitmap textBitmap = Bitmap.createBitmap(
                    textDimensions.x,
                    textDimensions.y,
                    Bitmap.Config.ARGB_8888
            );

            Canvas textCanvas = new Canvas(textBitmap);

            // Calculate vertical center position
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float contentHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);

            if (contentHeight <= 0) {
                // If the font reports no ascent or descent, 70% of the bitmap height is assumed
                // instead.
                contentHeight = textDimensions.y * 0.7f;
            }

            // The baseline centres the ascent-to-descent band vertically. With height 80, ascent
            // -30 and descent 8, the band is 38 tall, the baseline is (80 + 38) / 2 - 8 = 51, and
            // the band runs from 21 to 59, leaving 21 px above and below.
            float baseline = textDimensions.y > 0 ?
                    ((textDimensions.y + contentHeight) / 2f) - fontMetrics.descent :
                    contentHeight / 2f;

            // Calculate horizontal center position
            float textWidth = paint.measureText(text);
            // Text narrower than the bitmap is centred horizontally. Wider text starts at x 0 and
            // is clipped on the right.
            float textStartX = (textWidth < textDimensions.x && textDimensions.x > 0) ?
                    (textDimensions.x - textWidth) / 2f : 0;

            // Apply bounds checking
            textStartX = textStartX < 0 ? 0 : textStartX;
            // A negative baseline would put the text above the bitmap, so it is moved to 70% of
            // the height.
            baseline = baseline < 0 ? textDimensions.y * 0.7f : baseline;

            // Draw text
            textCanvas.drawText(text, textStartX, baseline, paint);

            // Set bitmap density
            textBitmap.setDensity(screenDensity);

            return textBitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Main method - Create text bitmap with optimized density handling
     *
     * @param context           Application context
     * @param text              Text to convert to bitmap
     * @param baseTextSize      Base text size before scaling
     * @param textFontFaceIndex Typeface index
     * @param textColor         Color index
     * @param boldtext          Whether to make text bold
     * @return Text bitmap or null on error
     */
    public static Bitmap createTextBitmap(Context context,
                                          String text,
                                          float baseTextSize,
                                          int textFontFaceIndex,
                                          int textColor,
                                          boolean boldtext) {
        // Validate context
        if (context == null) return null;

        // Sanitize text
        if (text == null || text.trim().isEmpty()) {
            // A blank string becomes a single space so a bitmap is still produced.
            // calculateTextDimensions treats blank text as empty, so the result is a transparent
            // MIN_DIMENSION square.
            text = " ";
        }

        // Apply default text size if needed
        if (baseTextSize <= 0) {
            baseTextSize = DEFAULT_TEXT_SIZE;
        }

        // Get display metrics
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Get basic display properties with safety checks
        float density = displayMetrics.density > 0 ? displayMetrics.density : 1f;
        int densityDpi = displayMetrics.densityDpi > 0 ? displayMetrics.densityDpi : DisplayMetrics.DENSITY_DEFAULT;
        // The dp sizes are derived after density is guarded, so the division never divides by
        // zero. The cast truncates, so 1080 px at density 2.625 gives 411 dp.
        int screenWidthDp = (int) (displayMetrics.widthPixels / density);
        int screenHeightDp = (int) (displayMetrics.heightPixels / density);

        // Handle invalid screen dimensions
        if (screenWidthDp <= 0) screenWidthDp = NORMAL_SCREEN;
        if (screenHeightDp <= 0) screenHeightDp = NORMAL_SCREEN;

        // Get density and screen size adjustment factors
        float densityAdjustment = getDensityAdjustment(densityDpi);
        float screenSizeAdjustment = getScreenSizeAdjustment(screenWidthDp);

        // Determine orientation (with safety check)
        boolean isLandscape = screenWidthDp > screenHeightDp;
        float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        // Combine base size with all multipliers
        float totalAdjustment = MiscUtils.product5(
                baseTextSize,
                density,
                densityAdjustment,
                screenSizeAdjustment,
                orientationAdjustment
        );

        // Apply safety limits
        totalAdjustment = totalAdjustment > 0 ? totalAdjustment : density * DEFAULT_TEXT_SIZE;

        // Set paint properties
        Paint tarteelPaint = initializePaint(context, totalAdjustment, textFontFaceIndex,
                textColor, boldtext);
        if (tarteelPaint == null) {
            return null;
        }

        // Calculate dimensions with density factor
        Point textDimensions = calculateTextDimensions(tarteelPaint, text, density);
        // calculateTextDimensions never returns non-positive sizes, so this only passes its result
        // through to createFinalBitmap.
        if (textDimensions == null || textDimensions.x <= 0 || textDimensions.y <= 0) {
            return null;
        }

        // Create final bitmap
        return createFinalBitmap(tarteelPaint, text, textDimensions, densityDpi);
    }

    public static Bitmap createTextBitmapDot(Context context,
                                             String text,
                                             float baseTextSize,
                                             int textFontFaceIndex,
                                             int textColor,
                                             boolean boldtext) {
        // Validate parameters
        if (context == null || text == null || text.trim().isEmpty()) {
            // Invalid input returns a small transparent bitmap instead of null, so callers of this
            // variant always get a bitmap.
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Ensure base text size has a minimum value
        float safeBaseTextSize = Math.max(baseTextSize, MIN_TEXT_SIZE);

        try {
            // Limit text length if it's too long
            if (text.length() > 19) {
                text = text.substring(0, 19) + "....";
            }

            // Get display metrics
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Density below 1 is raised to 1 here, so on low density screens this path scales text
            // up more than createTextBitmap does.
            float density = Math.max(displayMetrics.density, 1f);
            int densityDpi = displayMetrics.densityDpi;

            int screenWidthDp = (int) (displayMetrics.widthPixels / density);
            int screenHeightDp = (int) (displayMetrics.heightPixels / density);
            boolean isLandscape = screenWidthDp > screenHeightDp;
            float screenOrientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

            // Get adjustment factors
            float densityAdjustment = getDensityAdjustment(densityDpi);
            float screenSizeAdjustment = getScreenSizeAdjustment(screenWidthDp);

            // Calculate adjusted size
            float adjustedSize = MiscUtils.product5(
                    safeBaseTextSize, // Use safe base size
                    density,
                    densityAdjustment,
                    screenSizeAdjustment,
                    screenOrientationAdjustment
            );

            // Enforce minimum text size
            adjustedSize = Math.max(adjustedSize, MIN_TEXT_SIZE);

            // Initialize Paint
            Paint tarteelPaint = initializePaint(context, adjustedSize, textFontFaceIndex,
                    textColor, boldtext);

            // Calculate text dimensions
            Point textDimensions = calculateTextDimensions(tarteelPaint, text,
                    density);

            // Create bitmap
            Bitmap bitmap = createFinalBitmap(tarteelPaint, text, textDimensions, densityDpi);

            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Create a fallback transparent bitmap when rendering fails
     */
    private static Bitmap createFallbackBitmap() {
        try {
            // A newly created ARGB_8888 bitmap is fully transparent, so the fallback draws
            // nothing. It is marked as 160 dpi.
            Bitmap fallback = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
            fallback.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            return fallback;
        } catch (Exception e) {
            // Last resort fallback
            Log.e(TAG, "Error creating fallback bitmap", e);
            // The 1 x 1 bitmap is the smallest size createBitmap accepts and is only reached if
            // the 50 x 20 allocation throws.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Create multi-color text bitmap by composing multiple text parts, each with its own color.
     * Each part is drawn on the Canvas with its own Paint, one after another.
     *
     * @param context           Application context (for resources & density)
     * @param texts             Array of text parts to draw (must not be null; can include empty)
     * @param colorIndices      Array of color indices corresponding to each text part
     * @param baseTextSize      Base text size before scaling
     * @param textFontFaceIndex Typeface index
     * @param boldtext          Whether to make text bold
     * @return Bitmap containing composed text or null on error
     */
    public static Bitmap createMultiColorTextBitmap(Context context,
                                                    String[] texts,
                                                    int[] colorIndices,
                                                    float baseTextSize,
                                                    int textFontFaceIndex,
                                                    boolean boldtext) {
        // Each text part needs exactly one colour index, so a length mismatch returns null. Empty
        // arrays are allowed and produce an empty bitmap of minimum size.
        if (context == null || texts == null || colorIndices == null || texts.length != colorIndices.length) {
            return null; // Invalid input
        }

        // Density & adjustments
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density > 0 ? dm.density : 1f;
        int densityDpi = dm.densityDpi > 0 ? dm.densityDpi : DisplayMetrics.DENSITY_DEFAULT;
        int screenWidthDp = (int) (dm.widthPixels / density);
        int screenHeightDp = (int) (dm.heightPixels / density);
        boolean isLandscape = screenWidthDp > screenHeightDp;
        float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;
        float densityAdjustment = getDensityAdjustment(densityDpi);
        float screenAdjustment = getScreenSizeAdjustment(screenWidthDp);
        float adjustedSize = MiscUtils.product5(baseTextSize, density, densityAdjustment, screenAdjustment, orientationAdjustment);
        // A non-positive base size is not defaulted before scaling. A zero or negative combined
        // size is replaced by 14 sp worth of pixels.
        if (adjustedSize <= 0) adjustedSize = density * DEFAULT_TEXT_SIZE;

        // Prepare paints per part
        Paint[] paints = new Paint[texts.length];
        float totalWidth = 0f;
        float maxTextHeight = 0f; // tallest ascent + descent among all parts
        for (int i = 0; i < texts.length; i++) {
            Paint p = initializePaint(context, adjustedSize, textFontFaceIndex, colorIndices[i], boldtext);
            paints[i] = p;
            // A part whose paint could not be built adds no width and is skipped when drawing, so
            // measuring and drawing stay in step.
            if (p != null) {
                totalWidth += p.measureText(texts[i]);
                Paint.FontMetrics fm = paints[i].getFontMetrics();
                maxTextHeight = Math.max(maxTextHeight, Math.abs(fm.ascent) + Math.abs(fm.descent));
            }
        }

        int horizontalPadding = (int) (8f * density);
        int verticalPadding = (int) (12f * density);
        int bitmapWidth = (int) Math.ceil(totalWidth + horizontalPadding * 2);
        int bitmapHeight = (int) Math.ceil(maxTextHeight + verticalPadding * 2);
        bitmapWidth = Math.max(bitmapWidth, MIN_DIMENSION);
        bitmapHeight = Math.max(bitmapHeight, MIN_DIMENSION);

        try {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Drawing starts after the left padding, and each part advances x by its own measured
            // width. The parts sit end to end and the right padding matches the left.
            float x = horizontalPadding;

            for (int i = 0; i < texts.length; i++) {
                if (paints[i] == null) continue;
                Paint.FontMetrics fm = paints[i].getFontMetrics();
                // Vertically centre the ascent/descent band of this part
                float baseY = (bitmapHeight + Math.abs(fm.ascent) + Math.abs(fm.descent)) / 2f - fm.descent;
                canvas.drawText(texts[i], x, baseY, paints[i]);
                x += paints[i].measureText(texts[i]);
            }

            // The bitmap is tagged with the screen dpi so it is not rescaled when drawn on a
            // canvas of the same density.
            bitmap.setDensity(densityDpi);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating multi-color bitmap", e);
            return null;
        }
    }

    /**
     * This tag is used by the log calls in the bitmap methods.
     */
    private static final String TAG = "ContentValues";
}
