/*
 * Renders one line of text into a transparent ARGB_8888 bitmap sized to the measured text width
 * and font line height, with no padding. An entry point first rejects blank text. It then scales
 * the requested size by density, screen width in dp and orientation. Next it builds a Paint whose
 * color is an indexed color resource, chosen by theme and the material_you preference, and whose
 * typeface is an indexed font asset. Finally it measures the text with that Paint and draws it
 * centered into a bitmap of exactly that size. The Dot variant first shortens long text. Errors
 * are caught along the way and replaced by fallbacks: an empty 50x20 bitmap, black paint or the
 * default typeface.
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
 * All members are static and each call builds its own Paint, Canvas and Bitmap, so calls share
 * nothing except the preference reads and the typeface lookup.
 */
public class TextBitmapWithOutPadding {

    // Shared preference keys
    private static final String PREF_WIDGET_RED_COLOR = "widget_red_color";
    private static final String PREF_WIDGET_GREEN_COLOR = "widget_green_color";
    private static final String PREF_WIDGET_BLUE_COLOR = "widget_blue_color";
    private static final String PREF_WIDGET_CYAN_COLOR = "widget_bg_color";

    // Default colors (fallback if not set)
    private static final int DEFAULT_RED_COLOR = Color.parseColor("#ff2c4b");
    private static final int DEFAULT_GREEN_COLOR = Color.parseColor("#05cc68");
    private static final int DEFAULT_BLUE_COLOR = Color.parseColor("#4385ff");
    private static final int DEFAULT_CYAN_COLOR = Color.parseColor("#09b0cb");

    // Bitmap size limits
    private static final int MAX_BITMAP_WIDTH = 2000; // Maximum width
    /**
     * These bounds are applied twice, in calculateTextDimensions and again in createFinalBitmap,
     * so text measuring wider than 2000 px or taller than 1000 px is drawn clipped instead of
     * enlarging the bitmap.
     */
    private static final int MAX_BITMAP_HEIGHT = 1000; // Maximum height
    private static final int MIN_BITMAP_WIDTH = 10; // Minimum width
    private static final int MIN_BITMAP_HEIGHT = 10; // Minimum height
    private static final float MIN_TEXT_SIZE = 8.0f; // Minimum text size
    private static final String TAG = "TextBitmapCreator";

    // Screen density and size constants for better scaling
    private static final int LDPI = 120;
    /**
     * Inclusive upper bounds of the dpi buckets in getDensityAdjustment; LDPI and XXXHDPI are also
     * the limits the output bitmap's density is clamped to.
     */
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen size adjustments
    private static final int SMALL_SCREEN = 320;
    /**
     * Thresholds in dp, compared against the screen width that calculateOptimalTextSize derives
     * from pixels and density.
     */
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // Orientation adjustments
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    /**
     * Landscape is detected when the dp width exceeds the dp height, and it shrinks text to 85% of
     * the portrait size.
     */
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    // Fallback dimensions
    private static final int FALLBACK_DIMENSION = 150;

    /**
     * Creates a text bitmap with enhanced error handling and screen density support
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSize, int fontType, int color, boolean enableBold) {
        // Delegates with letter spacing 0, which leaves the Paint's default spacing.
        return createTextBitmap(context, text, textSize, fontType, color, enableBold, 0.0f);
    }

    public static Bitmap createTextBitmap(Context context, String text, float textSize, int fontType, int color, boolean enableBold, float letterSpacing) {
        // Validate input parameters
        if (context == null || text == null || text.trim().isEmpty()) {
            // Whitespace-only text is rejected too, because trim() leaves it empty, and the empty
            // 50x20 fallback is returned instead of throwing.
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Ensure minimum text size
        textSize = Math.max(textSize, MIN_TEXT_SIZE);

        // Everything after the size clamp is guarded, so a failure while measuring, loading a font
        // or allocating still yields the fallback bitmap.
        try {
            // Get comprehensive display metrics and calculate optimal scaling
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The incoming size is multiplied up to pixels here, so callers pass an unscaled size
            // and not a pixel value.
            float textScaledSize = calculateOptimalTextSize(context, textSize, metrics);
            Paint textPaint = initializePaint(context, textScaledSize, fontType, color, enableBold, letterSpacing);

            // Dimensions come from the same Paint that later draws, so the font, letter spacing
            // and text size all shape the bitmap's width.
            Point textDimensions = calculateTextDimensions(textPaint, text, metrics.density);
            // densityDpi is only used to tag the finished bitmap; it does not change its pixel
            // size.
            return createFinalBitmap(textPaint, text, textDimensions, metrics.densityDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }


    /**
     * Same flow as createTextBitmap, but with no letter-spacing argument and with long text
     * shortened first.
     */
    public static Bitmap createTextBitmapDot(Context context, String text, float textSize, int fontType, int color, boolean enableBold) {
        // Validate input parameters
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Ensure minimum text size
        textSize = Math.max(textSize, MIN_TEXT_SIZE);

        try {
            // Limit text length
            if(text.length()>19){
                // Text over 19 characters keeps its first 19 and gains four dots, so a
                // 25-character title becomes 23 characters; a string of exactly 19 is left whole.
                text = text.substring(0, 19) + "....";
            }

            // Get comprehensive display metrics and calculate optimal scaling
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Scaling is identical to createTextBitmap, so the same size input gives the same
            // glyph height in both entry points.
            float textScaledSize = calculateOptimalTextSize(context, textSize, metrics);
            Paint textPaint = initializePaint(context, textScaledSize, fontType, color, enableBold);

            Point textDimensions = calculateTextDimensions(textPaint, text, metrics.density);
            return createFinalBitmap(textPaint, text, textDimensions, metrics.densityDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Calculates optimal text size based on density and screen characteristics
     */
    private static float calculateOptimalTextSize(Context context, float baseTextSize, DisplayMetrics metrics) {
        // Worked example: base 14, density 2.75, densityDpi 440 and a 1080x2400 px screen give 392
        // dp wide (factor 0.95), portrait (1.0) and the 1.1 dpi bucket. That makes 14 * 2.75 * 1.1
        // * 0.95 * 1.0 ≈ 40.23 px.
        int densityDpi = metrics.densityDpi;

        // Density is never taken below 1.0
        float density = Math.max(metrics.density, 1.0f);

        // Base density adjustment
        float densityAdjustment = getDensityAdjustment(densityDpi);

        // Screen size adjustment
        int screenWidthDp = (int)(metrics.widthPixels / density);
        // The dp width uses the floored density, so on a 0.75-density screen a 240 px wide display
        // counts as 240 dp, not 320, and the smallest bucket applies.
        float screenSizeAdjustment = getScreenSizeAdjustment(screenWidthDp);

        // Orientation adjustment
        boolean isLandscape = screenWidthDp > (int)(metrics.heightPixels / density);
        // Both dp values are truncated to int before comparing, so a square screen counts as
        // portrait.
        float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        // Calculate final size
        float finalTextSize = baseTextSize * density * densityAdjustment *
                screenSizeAdjustment * orientationAdjustment;

        // Ensure minimum size is maintained
        return Math.max(finalTextSize, MIN_TEXT_SIZE);
    }

    /**
     * Gets density-based adjustment factor
     */
    private static float getDensityAdjustment(int densityDpi) {
        // Each bucket includes its upper bound: 160 dpi gets 0.8 and 161 dpi gets 0.9. XHDPI and
        // XXHDPI both give 1.1, so the factor reaches 1.2 only above 480 dpi.
        if (densityDpi <= LDPI) {
            return 0.75f;
        } else if (densityDpi <= MDPI) {
            return 0.8f;
        } else if (densityDpi <= HDPI) {
            return 0.9f;
        } else if (densityDpi <= XHDPI) {
            return 1.1f;
        } else if (densityDpi <= XXHDPI) {
            return 1.1f;
        } else {
            return 1.2f;
        }
    }

    /**
     * Gets screen size-based adjustment factor
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        // Example: a 392 dp wide phone falls in the second bucket and gets 0.95, while 721 dp and
        // wider gets 1.1.
        if (screenWidthDp <= SMALL_SCREEN) {
            return 0.85f;
        } else if (screenWidthDp <= NORMAL_SCREEN) {
            return 0.95f;
        } else if (screenWidthDp <= LARGE_SCREEN) {
            return 1.0f;
        } else {
            return 1.1f;
        }
    }

    /**
     * Initializes paint with enhanced text rendering settings
     */
    private static Paint initializePaint(Context context, float textSize, int textType, int colorType, boolean isBold) {
        // Delegates with letter spacing 0; used by createTextBitmapDot.
        return initializePaint(context, textSize, textType, colorType, isBold, 0.0f);
    }

    /**
     * Color and typeface are set last and each catches its own failure, so this method returns a
     * Paint even when a color resource or font asset cannot be loaded.
     */
    private static Paint initializePaint(Context context, float textSize, int textType, int colorType, boolean isBold, float letterSpacing) {
        Paint paint = new Paint();
        // textSize is already in pixels, coming from calculateOptimalTextSize.
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        // Set letter spacing
        paint.setLetterSpacing(letterSpacing);

        // Both branches set the flag explicitly; fake bold thickens the strokes of whichever
        // typeface is applied below instead of choosing a bold font file.
        if (isBold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        // Enable linear text rendering for better quality
        paint.setLinearText(true);

        // Set color from the indexed color resource
        setPaintColor(context, paint, colorType);

        // Set typeface using WidgetTypefaceCache
        setPaintTypeface(context, paint, textType);

        return paint;
    }

    /**
     * Sets paint color from a color resource chosen by index, theme and material_you setting
     */
    private static void setPaintColor(Context context, Paint paint, int colorType) {
        // An exception while reading preferences or resolving the resource ends in black paint
        // instead of aborting the bitmap.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Night mode is read from the current resource configuration, so the same index can
            // resolve to different resources in dark and light themes.
            boolean isDarkTheme = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

            // Material You theme support
            boolean material_you = sharedPreferences.getBoolean("material_you", false);

            // Get custom colors from SharedPreferences
            int redColor = sharedPreferences.getInt(PREF_WIDGET_RED_COLOR, DEFAULT_RED_COLOR);
            int greenColor = sharedPreferences.getInt(PREF_WIDGET_GREEN_COLOR, DEFAULT_GREEN_COLOR);
            int blueColor = sharedPreferences.getInt(PREF_WIDGET_BLUE_COLOR, DEFAULT_BLUE_COLOR);
            int cyanColor = sharedPreferences.getInt(PREF_WIDGET_CYAN_COLOR, DEFAULT_CYAN_COLOR);

            // Convert stored ARGB values to full alpha color format (results are not used)
            int customRed = Color.argb(255, Color.red(redColor), Color.green(redColor), Color.blue(redColor));
            int customGreen = Color.argb(255, Color.red(greenColor), Color.green(greenColor), Color.blue(greenColor));
            int customBlue = Color.argb(255, Color.red(blueColor), Color.green(blueColor), Color.blue(blueColor));
            int customCyan = Color.argb(255, Color.red(cyanColor), Color.green(cyanColor), Color.blue(cyanColor));

            // Color index mapping to color resources
            int[] colorIndexMapping = {
                    isDarkTheme?
                            material_you ? R.color.bg_color_2_dark_you : R.color.bg_color_2_dark
                            :
                            material_you ? R.color.bg_color_2_light_you : R.color.bg_color_2_light, // 0
                    isDarkTheme?
                            material_you ?R.color.bg_color_3_dark_you : R.color.bg_color_3_dark
                            :
                            material_you ? R.color.bg_color_3_light_you:  R.color.bg_color_3_light, // 1
                    R.color.bgOn,                // 2
                    R.color.bg,                  // 3
                    material_you ? R.color.bg : R.color.bg_color_inverse_light, // 4
                    R.color.font,                // 5
                    R.color.bgIcon,              // 6
                    R.color.font2,               // 7
                    R.color.font3,               // 8
                    R.color.buttonIcons,         // 9
                    R.color.buttonIcons2,        // 10
                    R.color.fontFixed,           // 11
                    R.color.button,              // 12
                    R.color.button2,             // 13
                    R.color.minute,              // 14
                    R.color.fixa,                // 15
                    R.color.black,               // 16
                    R.color.white,               // 17
                    R.color.white65,             // 18
                    R.color.white50,             // 19
                    R.color.Blue,             // 20
                    R.color.DarkBlue,             // 21
                    R.color.Pink,             // 22
                    R.color.Purple,             // 23
                    R.color.Red,             // 24
                    R.color.Orange,             // 25
                    R.color.Yellow,             // 26
                    R.color.Green,             // 27
                    R.color.Teal,             // 28
                    R.color.white25,             // 29
                    R.color.Green,             // 30
                    R.color.Orange,             // 31
                    R.color.white30,             // 32
                    R.color.white20,             // 33
                    R.color.white35,             // 34
                    R.color.white45 ,             // 35

            };

            int colorResourceId;
            // Valid indices are 0 to 35. Indices 0 and 1 each choose among four resources by theme
            // and material_you, index 4 depends on material_you only, and the rest are fixed.
            // Example: colorType 1 with dark theme and material_you on resolves to
            // bg_color_3_dark_you.
            if (colorType >= 0 && colorType < colorIndexMapping.length) {
                colorResourceId = colorIndexMapping[colorType];
            } else {
                // Negative or too-large indices, for example -1 or 36, fall back to
                // bg_color_2_light whatever the theme.
                colorResourceId = R.color.bg_color_2_light; // Default if index is out of bounds
            }

            // A resource that cannot be resolved throws here and lands in the catch below.
            int paintColor = context.getColor(colorResourceId);


            paint.setColor(paintColor);

        } catch (Exception e) {
            // Black is used whenever anything above throws, so the text is still drawn in some
            // color.
            paint.setColor(Color.BLACK); // Fallback to black
            Log.w(TAG, "Failed to load color resource, using black", e);
        }
    }

    /**
     * Sets paint typeface using the WidgetTypefaceCache
     */
    private static void setPaintTypeface(Context context, Paint paint, int textType) {
        // Indices 0 to 76 map to font asset paths; some indices share a file, such as 7 and 13, or
        // 48 and 58.
        String fontPath;

        switch (textType) {
            case 0: fontPath = "fonts/popins_bold.ttf"; break;
            case 1: fontPath = "fonts/poppins_medium.ttf"; break;
            case 2: fontPath = "fonts/popins_thin.ttf"; break;
            case 3: fontPath = "fonts/poppins_extra_light.ttf"; break;
            case 4: fontPath = "fonts/nothing_5_7.ttf"; break;
            case 5: fontPath = "fonts/poppins_regular.ttf"; break;
            case 6: fontPath = "fonts/glimmer_of_light.otf"; break;
            case 7: fontPath = "fonts/robot_reg.ttf"; break;
            case 8: fontPath = "fonts/arrow_ns.ttf"; break;
            case 9: fontPath = "fonts/arrow_nr.ttf"; break;
            case 10: fontPath = "fonts/ntype_mono.otf"; break;
            case 11: fontPath = "fonts/ntype_.otf"; break;
            case 12: fontPath = "fonts/arrow_shape_f.ttf"; break;
            case 13: fontPath = "fonts/robot_reg.ttf"; break;
            case 14: fontPath = "fonts/layer_2.ttf"; break;
            case 15: fontPath = "fonts/product_med.ttf"; break;
            case 16: fontPath = "fonts/prod_sans_reg.ttf"; break;
            case 17: fontPath = "fonts/e1.ttf"; break;
            case 18: fontPath = "fonts/e2.ttf"; break;
            case 19: fontPath = "fonts/d1.ttf"; break;
            case 20: fontPath = "fonts/d2.ttf"; break;
            case 21: fontPath = "fonts/g1.ttf"; break;
            case 22: fontPath = "fonts/kingdom.ttf"; break;
            case 23: fontPath = "fonts/product_sans_bold.ttf"; break;
            case 24: fontPath = "fonts/product_sans_thin.ttf"; break;
            case 25: fontPath = "fonts/h1.ttf"; break;
            case 26: fontPath = "fonts/c1.ttf"; break;
            case 27: fontPath = "fonts/joker.otf"; break;
            case 28: fontPath = "fonts/modak.ttf"; break;
            case 29: fontPath = "fonts/rotation.ttf"; break;
            case 30: fontPath = "fonts/Dealyo.ttf"; break;
            case 31: fontPath = "fonts/MrsSheppards-Regular.ttf"; break;
            case 32: fontPath = "fonts/k1.ttf"; break;
            case 33: fontPath = "fonts/j1.ttf"; break;
            case 34: fontPath = "fonts/bebas__.ttf"; break;
            case 35: fontPath = "fonts/caramel and vanilla.ttf"; break;
            case 36: fontPath = "fonts/cliquelly.ttf"; break;
            case 37: fontPath = "fonts/Muthiara demo version.otf"; break;
            case 38: fontPath = "fonts/phantomstormhalf.ttf"; break;
            case 39: fontPath = "fonts/cq mono.otf"; break;
            case 40: fontPath = "fonts/I1.ttf"; break;
            case 41: fontPath = "fonts/i2.ttf"; break;
            case 42: fontPath = "fonts/glass houses.ttf"; break;
            case 43: fontPath = "fonts/m1.ttf"; break;
            case 44: fontPath = "fonts/ma1.ttf"; break;
            case 45: fontPath = "fonts/clock-classic.ttf"; break;
            case 46: fontPath = "fonts/new.ttf"; break;
            case 47: fontPath = "fonts/productsans-black.ttf"; break;
            case 48: fontPath = "fonts/Triester Sans.ttf"; break;
            case 49: fontPath = "fonts/Triester Sans Outline.ttf"; break;
            case 50: fontPath = "fonts/n2.ttf"; break;
            case 51: fontPath = "fonts/n1.ttf"; break;
            case 52: fontPath = "fonts/Montreau-Regular.ttf"; break;
            case 53: fontPath = "fonts/P1.ttf"; break;
            case 54: fontPath = "fonts/P2.ttf"; break;
            case 55: fontPath = "fonts/O1.ttf"; break;
            case 56: fontPath = "fonts/layer_1.ttf"; break;
            case 57: fontPath = "fonts/that_appeal_free_demo.otf"; break;
            case 58: fontPath = "fonts/Triester Sans.ttf"; break;
            case 59: fontPath = "fonts/Q1.ttf"; break;
            case 60: fontPath = "fonts/Q2.ttf"; break;
            case 61: fontPath = "fonts/UltraSquared-outlines.otf"; break;
            case 62: fontPath = "fonts/UltraSquared-Solid.otf"; break;
            case 63: fontPath = "fonts/14_triester_sans.otf"; break;
            case 64: fontPath = "fonts/samsungsharpsans-bold.otf"; break;
            case 65: fontPath = "fonts/selma-medium.ttf"; break;
            case 66: fontPath = "fonts/godplan.otf"; break;
            case 67: fontPath = "fonts/samsungsharpsans-medium.otf"; break;
            case 68: fontPath = "fonts/Renroza43.ttf"; break;
            case 69: fontPath = "fonts/Font-Fabric-Heavy-Italic.otf"; break;
            case 70: fontPath = "fonts/Renroza41.ttf"; break;
            case 71: fontPath = "fonts/Kenney_Rocket_Square.ttf"; break;
            case 72: fontPath = "fonts/pxll.ttf"; break;
            case 73: fontPath = "fonts/black_circuit_demo.otf"; break;
            case 74: fontPath = "fonts/hokjesgeest_m2pg2.ttf"; break;
            case 75: fontPath = "fonts/kwark_e9qvn.ttf"; break;
            case 76: fontPath = "fonts/origa.ttf"; break;
            // Any other index, negative ones included, uses the same file as index 1.
            default: fontPath = "fonts/poppins_medium.ttf"; break; // Default font
        }

        try {
            // The typeface is looked up through WidgetTypefaceCache by asset path.
            Typeface typeface = WidgetTypefaceCache.get(context, fontPath);
            paint.setTypeface(typeface);
        } catch (Exception e) {
            // On any failure the system default typeface is used, so measuring and drawing still
            // go ahead.
            paint.setTypeface(Typeface.DEFAULT);
            Log.w(TAG, "Failed to load font: " + fontPath + ", using default font", e);
        }
    }

    /**
     * Calculates accurate text dimensions
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        // Validate inputs
        if (paint == null || text == null || text.isEmpty()) {
            Log.w(TAG, "Invalid parameters for calculateTextDimensions");
            // Same 50x20 size as createFallbackBitmap; both callers already reject blank text, so
            // they do not reach this branch.
            return new Point(50, 20);
        }

        try {
            Rect textBounds = new Rect();
            // Tight ink bounds of the glyphs, used only to compare against the font's ascent plus
            // descent below.
            paint.getTextBounds(text, 0, text.length(), textBounds);

            // Get font metrics for better height calculation
            Paint.FontMetrics metrics = paint.getFontMetrics();

            // No padding for exact text dimensions
            int horizontalPadding = (int)(0 * Math.max(density, 1.0f));
            // Both paddings evaluate to 0 for any density, so the final size is just the
            // rounded-up text size.
            int verticalPadding = (int)(0 * Math.max(density, 1.0f));

            // Calculate height using both text bounds and font metrics
            float textHeight = Math.max(textBounds.height(),
                    Math.abs(metrics.ascent) + Math.abs(metrics.descent));

            // Calculate precise width
            float textWidth = paint.measureText(text);

            // Final dimensions (padding is zero)
            int finalWidth = (int)Math.ceil(textWidth + (horizontalPadding * 2));
            // Height takes the larger of the ink height and |ascent|+|descent|, so a word with no
            // tall or descending letters still gets the full line height. Example: width 123.4 and
            // height 47.0 become 124x47.
            int finalHeight = (int)Math.ceil(textHeight + (verticalPadding * 2));

            // Apply constraints
            finalWidth = Math.max(finalWidth, MIN_BITMAP_WIDTH);
            // Clamped to 10..2000 wide by 10..1000 tall. A glyph measuring 4 px wide gets a 10 px
            // bitmap, and createFinalBitmap then centers it.
            finalHeight = Math.max(finalHeight, MIN_BITMAP_HEIGHT);
            finalWidth = Math.min(finalWidth, MAX_BITMAP_WIDTH);
            finalHeight = Math.min(finalHeight, MAX_BITMAP_HEIGHT);

            return new Point(finalWidth, finalHeight);

        } catch (Exception e) {
            Log.w(TAG, "Error calculating text dimensions", e);
            // Same fallback size as the invalid-input branch.
            return new Point(50, 20);
        }
    }

    /**
     * Creates the final bitmap with text
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDpi) {
        // Draws the text centered in a fresh bitmap; the clamping below writes into the Point the
        // caller passed in.
        try {
            // Validate dimensions
            if (dimensions.x <= 0 || dimensions.y <= 0) {
                // Sizes of zero or less are replaced with 50x20 before allocation, since
                // createBitmap rejects them.
                Log.w(TAG, "Invalid dimensions: " + dimensions.x + "x" + dimensions.y);
                dimensions = new Point(50, 20);
            }

            // Ensure dimensions are within bounds
            dimensions.x = Math.min(Math.max(dimensions.x, MIN_BITMAP_WIDTH), MAX_BITMAP_WIDTH);
            // Re-clamps to the same ranges as calculateTextDimensions, so a Point from there
            // passes through unchanged.
            dimensions.y = Math.min(Math.max(dimensions.y, MIN_BITMAP_HEIGHT), MAX_BITMAP_HEIGHT);

            // A new ARGB_8888 bitmap starts fully transparent, so only the glyph pixels end up
            // opaque.
            Bitmap textBitmap = Bitmap.createBitmap(
                    dimensions.x,
                    dimensions.y,
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(textBitmap);

            // Calculate center positioning
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The baseline is placed from ascent plus descent only, not from the ink bounds used
            // for sizing.
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);

            // Use fallback if text height is invalid
            if (textHeight <= 0) {
                // If a font reports zero metrics, the text size stands in as the line height.
                textHeight = paint.getTextSize();
            }

            // Usually 0, because the width came from ceil(measureText). It is positive when the
            // width was raised to the 10 px minimum. It is negative when the width was capped at
            // 2000, and the clamp below then sets it to 0, so the text starts at the left edge and
            // is cut on the right.
            float xPosition = (dimensions.x - paint.measureText(text)) / 2;
            // Centers the line box vertically, then moves up by descent to reach the baseline.
            // Example: height 47, ascent -37, descent 10 gives (47 + 47) / 2 - 10 = 37, so the
            // baseline sits |ascent| below the top and the line fills the bitmap.
            float yPosition = (dimensions.y + textHeight) / 2 - fontMetrics.descent;

            // Ensure text doesn't go outside bitmap bounds
            xPosition = Math.max(0, xPosition);
            // Keeps the baseline between half the line height and 5 px above the bottom; in the 47
            // px example that range is 23.5 to 42, so 37 passes unchanged.
            yPosition = Math.max(textHeight / 2, Math.min(yPosition, dimensions.y - 5));

            // drawText uses the Paint's alignment, which is left by default, so xPosition is the
            // left edge of the text.
            canvas.drawText(text, xPosition, yPosition, paint);

            // Set bitmap density clamped to the supported range
            textBitmap.setDensity(Math.min(Math.max(densityDpi, LDPI), XXXHDPI));

            // Just above, the bitmap is tagged with the screen dpi clamped to 120..640, so a 700
            // dpi device tags it as 640.
            return textBitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating final bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Creates a fallback bitmap in case of errors
     */
    private static Bitmap createFallbackBitmap() {
        // An empty 50x20 bitmap marked as 160 dpi, returned by both entry points and by
        // createFinalBitmap when something fails.
        try {
            Bitmap fallbackBitmap = Bitmap.createBitmap(
                    50,
                    20,
                    Bitmap.Config.ARGB_8888
            );
            fallbackBitmap.setDensity(MDPI);
            return fallbackBitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            // If even the 50x20 allocation fails, a 1x1 bitmap is tried with no further catch, so
            // an error here propagates to the caller.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }
}
