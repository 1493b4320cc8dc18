/*
 * Renders a text string into a transparent ARGB_8888 bitmap that is sized to fit the text. Both
 * public entry points follow the same steps. They scale the requested size by display density,
 * density bucket, screen width and orientation. They then build a Paint with a palette color and
 * an asset typeface, measure padded dimensions, and optionally add a linear gradient shader.
 * Finally the text is drawn centred. Gradient settings are shared state in the default
 * SharedPreferences: the setGradient methods write them and every render reads them. The shader
 * must be added after measuring, because its endpoints span the measured bitmap.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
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
 * Every member is static and no mutable fields exist, so each render reads fresh display metrics
 * and preferences and returns a new bitmap owned by the caller.
 */
public class TextBitmapCreaterGred2 {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "ContentValues";

    /** Minimum bitmap dimension in pixels */
    private static final int MIN_DIMENSION = 50;
    // ===== SCREEN BREAKPOINTS FOR RESPONSIVE DESIGN =====
    /** Breakpoint for normal screens (480dp) */
    private static final int NORMAL_SCREEN = 480;
    /** Breakpoint for large screens (720dp) */
    private static final int LARGE_SCREEN = 720;
    /** Breakpoint for small screens (320dp) */
    private static final int SMALL_SCREEN = 320;
    /** Breakpoint for extra large screens (960dp) */
    private static final int XLARGE_SCREEN = 960;

    // ===== SCREEN DENSITY CONSTANTS =====
    private static final int HDPI = 240;
    /**
     * Upper bounds in dpi of the density buckets tested in getDensityAdjustment, together with
     * LDPI and MDPI; a value equal to a bound falls into the lower bucket.
     */
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;
    // ===== ORIENTATION ADJUSTMENTS =====
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    /**
     * Orientation factor used by createTextBitmapDot for portrait, while landscape (width in dp
     * greater than height) takes LANDSCAPE_ADJUSTMENT; createTextBitmap passes the same two values
     * as literals.
     */
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    // Default values for gradient and color

    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    /**
     * Fallback colors when the widget icon and background keys are unset; setPaintColor forces
     * full alpha on them for palette indices 30 and 31.
     */
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");
    // SharedPreferences keys for gradient and icon colors
    private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
    /**
     * Integer color preference used for palette index 31; the icon color key above serves index
     * 30.
     */
    private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";
    /**
     * Start color of the text gradient; DEFAULT_GRADIENT_START applies when the key is unset.
     */
    private static final String PREF_GRADIENT_START_COLOR = "gradient_start_color";
    private static final String PREF_GRADIENT_END_COLOR = "gradient_end_color";
    /**
     * Angle in degrees read by applyGradientToPaint with default 0 (left to right);
     * setGradientColors overwrites it with 90.
     */
    private static final String PREF_GRADIENT_ANGLE = "gradient_angle";
    /**
     * Boolean switch for the gradient; when the key is absent the gradient counts as enabled.
     */
    private static final String PREF_ENABLE_TEXT_GRADIENT = "enable_text_gradient";
    // Additional gradient constants
    private static final int DEFAULT_GRADIENT_START = Color.parseColor("#00BCD4");
    /**
     * Default end color, paired with DEFAULT_GRADIENT_START when no colors have been stored.
     */
    private static final int DEFAULT_GRADIENT_END = Color.parseColor("#4CAF50");
    // ===== DEFAULT TEXT PROPERTIES =====
    private static final float DEFAULT_TEXT_SIZE = 14f;
    /**
     * Floor that createTextBitmapDot applies to both the requested and the scaled size;
     * createTextBitmap uses its own 14f fallbacks instead.
     */
    private static final float MIN_TEXT_SIZE = 8f;
    // ===== DENSITY CONSTANTS =====

    private static final float DEFAULT_DENSITY = 1.0f;
    /** LDPI (Low density) - 120dpi */
    private static final int LDPI = 120;
    /** MDPI (Medium density) - 160dpi (baseline) */
    private static final int MDPI = 160;

    /**
     * Sets a LinearGradient shader across the whole bitmap area, so it must run after
     * calculateTextDimensions; once set, the shader supplies the glyph colors in place of the
     * solid color from setPaintColor.
     */
    private static void applyGradientToPaint(Context context, Paint paint, String text, Point dimensions) {
        // Missing inputs leave the paint untouched, so the text keeps its solid palette color.
        if (context == null || paint == null || dimensions == null) return;

        try {
            // Gradient settings are read from the same default SharedPreferences that
            // setGradientAngle, setGradientColors and setGradientEnabled write.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // An absent key counts as enabled, so with nothing stored the text is drawn with the
            // two default colors running left to right.
            boolean gradientEnabled = prefs.getBoolean(PREF_ENABLE_TEXT_GRADIENT, true);
            if (!gradientEnabled) return;

            int startColor = prefs.getInt(PREF_GRADIENT_START_COLOR, DEFAULT_GRADIENT_START);
            int endColor = prefs.getInt(PREF_GRADIENT_END_COLOR, DEFAULT_GRADIENT_END);
            int angle = prefs.getInt(PREF_GRADIENT_ANGLE, 0);

            // Calculate gradient based on text dimensions
            float[] gradientCoords = calculateGradientCoordinates(angle, dimensions);

            // CLAMP extends the end colors past the endpoints, which matters for custom angles
            // whose endpoints can lie outside the bitmap.
            LinearGradient gradient = new LinearGradient(
                    gradientCoords[0], gradientCoords[1],
                    gradientCoords[2], gradientCoords[3],
                    startColor, endColor,
                    Shader.TileMode.CLAMP
            );

            paint.setShader(gradient);

        } catch (Exception e) {
            // Any failure is logged, and the fresh paint is left without a shader, for example a
            // ClassCastException from getInt when a key holds another type.
            Log.e(TAG, "Error applying gradient to paint", e);
        }
    }

    /**
     * Maps an angle in degrees to gradient endpoints {x0, y0, x1, y1} in bitmap pixels; canvas y
     * grows downward, so 90 runs top to bottom.
     */
    private static float[] calculateGradientCoordinates(int angle, Point dimensions) {
        float x0, y0, x1, y1;
        float width = dimensions.x;
        float height = dimensions.y;

        // Only the default branch uses the radian value.
        double radians = Math.toRadians(angle);

        // Exactly the eight multiples of 45 from 0 to 315 get fixed edge or corner endpoints; any
        // other value, including 360 or a negative angle, goes through the circular formula.
        switch (angle) {
            case 0: // Horizontal left to right
                x0 = 0;
                y0 = height / 2;
                x1 = width;
                y1 = height / 2;
                break;
            // The diagonal cases run corner to corner, so the direction follows the bitmap's
            // aspect ratio rather than a true 45 degree line.
            case 45: // Top-left to bottom-right diagonal
                x0 = 0;
                y0 = 0;
                x1 = width;
                y1 = height;
                break;
            case 90: // Vertical top to bottom
                x0 = width / 2;
                y0 = 0;
                x1 = width / 2;
                y1 = height;
                break;
            case 135: // Top-right to bottom-left diagonal
                x0 = width;
                y0 = 0;
                x1 = 0;
                y1 = height;
                break;
            case 180: // Horizontal right to left
                x0 = width;
                y0 = height / 2;
                x1 = 0;
                y1 = height / 2;
                break;
            case 225: // Bottom-right to top-left diagonal
                x0 = width;
                y0 = height;
                x1 = 0;
                y1 = 0;
                break;
            case 270: // Vertical bottom to top
                x0 = width / 2;
                y0 = height;
                x1 = width / 2;
                y1 = 0;
                break;
            case 315: // Bottom-left to top-right diagonal
                x0 = 0;
                y0 = height;
                x1 = width;
                y1 = 0;
                break;
            default: // Custom angle
                // Endpoints lie on a circle of radius max(width, height)/2 around the centre. For
                // width 200, height 80 and angle 30: radius 100, x0 = 100 - 86.6 = 13.4, y0 = 40 -
                // 50 = -10, x1 = 186.6, y1 = 90, so the y endpoints fall outside the bitmap.
                float radius = Math.max(width, height) / 2;
                x0 = (float) (width / 2f - radius * Math.cos(radians));
                y0 = (float) (height / 2f - radius * Math.sin(radians));
                x1 = (float) (width / 2f + radius * Math.cos(radians));
                y1 = (float) (height / 2f + radius * Math.sin(radians));
                break;
        }

        return new float[]{x0, y0, x1, y1};
    }

    /**
     * Returns the padded bitmap size for the text at the paint's current size and typeface, so
     * initializePaint must run first; the result is never null and never below MIN_DIMENSION on
     * either axis.
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        // A null paint or null or blank text yields a 50 by 50 square; createTextBitmap relies on
        // this for its single-space text.
        if (paint == null || text == null || text.trim().isEmpty()) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }

        // Guards the padding arithmetic against a zero or negative density.
        if (density <= 0) density = 1.0f;

        try {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Vertical padding is 12 dp per side, truncated to whole pixels.
            int padding = (int) (12 * density);
            // Takes the larger of the tight glyph bounds and the font's ascent plus descent, so
            // the height does not shrink for text without tall letters or descenders and matches
            // the box that createFinalBitmap centres.
            float textHeight = Math.max(bounds.height(), Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));

            // Width uses the advance width that drawText moves by, not the tight bounds width.
            float textWidth = paint.measureText(text);

            // Ensure dimensions are valid
            if (textWidth <= 0) textWidth = MIN_DIMENSION;
            if (textHeight <= 0) textHeight = MIN_DIMENSION;

            // Horizontal padding is 8 dp per side. At density 2.625, with measureText 120, ascent
            // -37 and descent 10, the 21.0 padding gives width ceil(120 + 42) = 162, and the 31.5
            // padding truncates to 31, giving height ceil(47 + 62) = 109.
            int widthWithPadding = Math.max(MIN_DIMENSION,
                    (int) Math.ceil(textWidth + ((int) (8 * density)) * 2));
            int heightWithPadding = Math.max(MIN_DIMENSION,
                    (int) Math.ceil(textHeight + padding * 2));

            return new Point(widthWithPadding, heightWithPadding);

        } catch (Exception e) {
            // A failed measurement falls back to the 50 by 50 square instead of propagating the
            // exception.
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
    }

    /**
     * Builds the transparent 50 by 20 bitmap that createTextBitmapDot returns for invalid input or
     * thrown errors.
     */
    private static Bitmap createFallbackBitmap() {
        try {
            Bitmap fallback = Bitmap.createBitmap(MIN_DIMENSION, 20, Bitmap.Config.ARGB_8888);
            // Tagged with the baseline density.
            fallback.setDensity(MDPI);
            return fallback;
        } catch (Exception e) {
            // The 1 by 1 bitmap below is created outside the try, so a failure there propagates to
            // the caller.
            Log.e(TAG, "Error creating fallback bitmap", e);
            // Return minimal bitmap as last resort
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Draws the text centred on a new transparent bitmap of the given size; it returns null for
     * invalid arguments or any exception, and both public entry points pass that null on.
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDpi) {
        if (paint == null || text == null || dimensions == null ||
                dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        // A non-positive density falls back to 160, the baseline.
        if (densityDpi <= 0) densityDpi = MDPI;

        try {
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Calculate text baseline using FontMetrics for vertical centering
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The same ascent-plus-descent box that calculateTextDimensions uses for height, so
            // the centring here matches the padding there.
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);

            // Ensure we have valid text height
            if (textHeight <= 0) {
                // 70 percent of the bitmap height stands in when the font reports no metrics.
                textHeight = dimensions.y * 0.7f; // Fallback height estimation
            }

            // Centres the ascent-plus-descent box vertically. With height 109, ascent -37 and
            // descent 10: textHeight is 47 and the baseline is (109 + 47) / 2 - 10 = 68, so the
            // box spans 31 to 78, leaving 31 pixels above and below.
            float yBaseline = dimensions.y > 0 ?
                    (dimensions.y + textHeight) / 2f - fontMetrics.descent :
                    textHeight / 2;

            // Center text horizontally with overflow protection
            float textWidth = paint.measureText(text);
            // Width 162 with text width 120 gives x = 21; text wider than the bitmap starts at 0
            // and its right part is cut off.
            float xPosition = dimensions.x > textWidth && dimensions.x > 0 ?
                    (dimensions.x - textWidth) / 2 : 0;

            // Ensure positions are within valid bounds
            xPosition = Math.max(0, xPosition);
            // A negative baseline would put every glyph above the top edge, so it is replaced with
            // 70 percent of the height.
            yBaseline = yBaseline < 0 ? dimensions.y * 0.7f : yBaseline;

            // If applyGradientToPaint set a shader, it fills the glyphs here; otherwise the
            // paint's solid color does.
            canvas.drawText(text, xPosition, yBaseline, paint);

            // Tags the bitmap with the display density that drawing code consults when scaling it.
            bitmap.setDensity(densityDpi);
            return bitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null instead of a fallback bitmap for a null context, a null paint or a failed draw,
     * so callers must check the result.
     */
    public static Bitmap createTextBitmap(Context context, String text,
                                          float textSize, int typefaceIndex, int colorResId, boolean boldItalic) {
        if (context == null) return null;

        // Ensure text is not null or empty
        if (text == null || text.trim().isEmpty()) {
            // Blank text becomes a single space, which calculateTextDimensions also treats as
            // blank, giving a transparent 50 by 50 bitmap instead of null.
            text = " "; // Use space to prevent empty bitmap
        }

        // Validate text size
        if (textSize <= 0) {
            // Same value as DEFAULT_TEXT_SIZE.
            textSize = 14f; // Default fallback size
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Prevent division by zero
        float density = displayMetrics.density;
        if (density <= 0) density = 1.0f;

        int densityDpi = displayMetrics.densityDpi;
        if (densityDpi <= 0) densityDpi = 160; // Default MDPI

        // Screen size in dp: 1080 by 2400 pixels at density 2.625 gives 411 by 914, which is
        // portrait and selects the 0.95 width factor.
        int screenWidth = (int) (displayMetrics.widthPixels / density);
        int screenHeight = (int) (displayMetrics.heightPixels / density);

        // Fall back to a default size when the metrics are invalid
        if (screenWidth <= 0) screenWidth = 480;
        if (screenHeight <= 0) screenHeight = 480;

        // Equal width and height count as portrait.
        boolean isLandscape = screenWidth > screenHeight;

        // MiscUtils.product5 receives five factors: the requested size, the density, the
        // density-bucket factor, the screen-width factor, and 0.85 for landscape or 1 for
        // portrait.
        float scaledTextSize = MiscUtils.product5(textSize, density, getDensityAdjustment(densityDpi), getScreenSizeAdjustment(screenWidth), isLandscape ? 0.85f : 1f);

        // Ensure we have a valid text size
        if (scaledTextSize <= 0) {
            // Guards against a non-positive result so that initializePaint does not return null
            // for that reason.
            scaledTextSize = density * 14f; // Minimum fallback
        }

        Paint paint = initializePaint(context, scaledTextSize, typefaceIndex, colorResId, boldItalic);
        if (paint == null) return null;

        // Measured with the final size and typeface, because the gradient endpoints come from
        // these dimensions.
        Point dimensions = calculateTextDimensions(paint, text, density);

        // Validate dimensions before creating bitmap
        if (dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        // Must come after measuring and before drawing; run after createFinalBitmap, it would
        // leave the text in its solid color.
        applyGradientToPaint(context, paint, text, dimensions);

        return createFinalBitmap(paint, text, dimensions, densityDpi);
    }

    /**
     * Rejects bad input and catches thrown errors by returning the 50 by 20 fallback, though a
     * null from createFinalBitmap still passes through; it also shortens long text and floors the
     * sizes.
     */
    public static Bitmap createTextBitmapDot(Context context, String text,
                                             float textSize, int typefaceIndex, int colorResId, boolean boldItalic) {
        // Unlike createTextBitmap, blank text is rejected here rather than replaced with a space.
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Ensure minimum text size
        textSize = Math.max(textSize, MIN_TEXT_SIZE);

        try {
            // Limit text length with ellipsis
            if (text.length() > 19) {
                // Text longer than 19 characters keeps its first 19 and gains four dots, so a
                // 25-character text becomes 23 characters.
                text = text.substring(0, 19) + "....";
            }

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // A density below 1 is raised to 1, which also keeps the dp division below from
            // dividing by zero.
            float density = Math.max(displayMetrics.density, 1.0f); // Ensure minimum density
            // Not defaulted here: getDensityAdjustment maps 0 to its lowest factor, and
            // createFinalBitmap replaces 0 with 160.
            int densityDpi = displayMetrics.densityDpi;

            int screenWidth = (int) (displayMetrics.widthPixels / density);
            int screenHeight = (int) (displayMetrics.heightPixels / density);
            boolean isLandscape = screenWidth > screenHeight;

            // Calculate scaled text size with sane bounds
            float scaledTextSize = MiscUtils.product5(textSize, density, getDensityAdjustment(densityDpi), getScreenSizeAdjustment(screenWidth), isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);
            // The floor keeps initializePaint from returning null, so the next calls receive a
            // non-null paint and dimensions.
            scaledTextSize = Math.max(scaledTextSize, MIN_TEXT_SIZE);

            Paint paint = initializePaint(context, scaledTextSize, typefaceIndex, colorResId, boldItalic);
            Point dimensions = calculateTextDimensions(paint, text, density);
            applyGradientToPaint(context, paint, text, dimensions);

            return createFinalBitmap(paint, text, dimensions, densityDpi);

        } catch (Exception e) {
            // Exceptions from the metrics, paint or measuring steps end in the fallback bitmap
            // instead of propagating.
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Maps dpi to a bucket factor with inclusive upper bounds: 120 gives 0.75, 160 gives 0.8, 240
     * gives 0.9, 420 and 480 both give 1.1, and 560 gives 1.2.
     */
    private static float getDensityAdjustment(int densityDpi) {
        if (densityDpi <= LDPI) return 0.75f;        // LDPI (120dpi)
        if (densityDpi <= MDPI) return 0.8f;         // MDPI (160dpi)
        if (densityDpi <= HDPI) return 0.9f;         // HDPI (240dpi)
        if (densityDpi <= XHDPI) return 1.1f;        // XHDPI (320dpi)
        if (densityDpi <= XXHDPI) return 1.1f;       // XXHDPI (480dpi)
        return 1.2f;                                          // Above XXHDPI
    }

    /**
     * Maps screen width in dp to a factor with inclusive bounds: 320 gives 0.85, 411 gives 0.95,
     * 600 gives 1.0, and 800 gives 1.1.
     */
    private static float getScreenSizeAdjustment(int screenWidth) {
        if (screenWidth <= SMALL_SCREEN) return 0.85f;    // Small screens (320dp)
        if (screenWidth <= NORMAL_SCREEN) return 0.95f;   // Normal screens (480dp)
        if (screenWidth <= LARGE_SCREEN) return 1.0f;     // Large screens (720dp)
        return 1.1f;                                               // Wider than 720dp
    }

    /**
     * Builds a fresh Paint for one render and returns null only for a null context or a
     * non-positive size; color is set before the typeface, and the caller adds any shader later.
     */
    private static Paint initializePaint(Context context, float textSize, int typefaceIndex, int colorResId, boolean boldItalic) {
        if (context == null || textSize <= 0) return null;

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // Anti-aliasing and subpixel positioning smooth glyph edges and spacing at fractional
        // pixel sizes.
        paint.setSubpixelText(true);

        // boldItalic maps only to synthetic bold through setFakeBoldText.
        if (boldItalic) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setLinearText(true);


        setPaintColor(context, paint, colorResId);

        setPaintTypeface(context, paint, typefaceIndex);

        return paint;
    }

    // Gradient utility methods
    public static void setGradientAngle(Context context, int angle) {
        // The angle is stored as given; only 0, 45, 90 and so on up to 315 use fixed endpoints,
        // and any other value takes the circular path in calculateGradientCoordinates.
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next render sees the new angle.
        prefs.edit().putInt(PREF_GRADIENT_ANGLE, angle).apply();
    }

    /**
     * Also resets the angle to 90, so call setGradientAngle after this method when another
     * direction is wanted.
     */
    public static void setGradientColors(Context context, int startColor, int endColor) {
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putInt(PREF_GRADIENT_START_COLOR, startColor)
                .putInt(PREF_GRADIENT_END_COLOR, endColor)
                .putInt(PREF_GRADIENT_ANGLE, 90) // Default to vertical gradient
                .apply();
    }

    /**
     * When disabled, applyGradientToPaint returns early and the text is drawn in the palette color
     * from setPaintColor.
     */
    public static void setGradientEnabled(Context context, boolean enabled) {
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_ENABLE_TEXT_GRADIENT, enabled).apply();
    }


    /**
     * Resolves a palette index to a color: indices 30 and 31 use colors stored by the user, the
     * other listed indices resolve a color resource, and any unlisted index falls to the default
     * branch.
     */
    private static void setPaintColor(Context context, Paint paint, int colorId) {
        if (context == null || paint == null) return;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Detect dark/light mode
            int nightModeFlags = context.getResources().getConfiguration().uiMode &
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK;
            // Night mode is read from the current configuration, so the same index can give
            // different colors after a theme change.
            boolean isDarkMode = nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES;

            // Check if Material You is enabled
            boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);

            // Get widget-specific colors from SharedPreferences
            int rawIconColor = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
            // Unset keys fall back to DEFAULT_ICON_COLOR and DEFAULT_BG_COLOR.
            int rawBgColor = prefs.getInt(PREF_WIDGET_BG_COLOR, DEFAULT_BG_COLOR);

            // Force colors to full opacity
            int iconColor = Color.argb(255, Color.red(rawIconColor),
                    Color.green(rawIconColor),
                    Color.blue(rawIconColor));
            // Alpha is replaced with 255 while RGB is kept, so a stored 0x80FF0000 becomes
            // 0xFFFF0000.
            int bgColor = Color.argb(255, Color.red(rawBgColor),
                    Color.green(rawBgColor),
                    Color.blue(rawBgColor));

            // Use theme-aware colors based on font palette selection and dark mode
            int colorResourceId;
            // Indices 0 and 1 choose among four resources by the material_you preference and night
            // mode; each other listed index maps to a single resource.
            switch (colorId) {
                case 0: // bg_color_2
                    // The material_you flag defaults to false when unset.
                    if (isMaterialYouEnabled) {
                        colorResourceId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        colorResourceId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    }
                    break;

                case 1: // bg_color_3
                    if (isMaterialYouEnabled) {
                        colorResourceId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    } else {
                        colorResourceId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    }
                    break;

                case 2: // bgOn
                    colorResourceId = R.color.bgOn;
                    break;

                case 3: // bg
                    colorResourceId = R.color.bg;
                    break;

                case 4: // bg_inverse
                    if (isMaterialYouEnabled) {

                        colorResourceId = R.color.bg;
                    } else {
                        colorResourceId = isDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_light;
                    }
                    break;

                case 5: // font
                    colorResourceId = R.color.font;
                    break;

                case 6: // bgIcon
                    colorResourceId = R.color.bgIcon;
                    break;

                case 7: // font2
                    colorResourceId = R.color.font2;
                    break;

                case 8: // font3
                    colorResourceId = R.color.font3;
                    break;

                case 9: // buttonIcons
                    colorResourceId = R.color.buttonIcons;
                    break;

                case 10: // buttonIcons2
                    colorResourceId = R.color.buttonIcons2;
                    break;

                case 11: // fontFixed
                    colorResourceId = R.color.fontFixed;
                    break;

                case 12: // button
                    colorResourceId = R.color.button;
                    break;

                case 13: // button2
                    colorResourceId = R.color.button2;
                    break;

                case 14: // minute
                    colorResourceId = R.color.minute;
                    break;

                case 15: // fixa
                    colorResourceId = R.color.fixa;
                    break;

                case 16: // black
                    colorResourceId = R.color.black;
                    break;

                case 17: // white
                // Index 32 shares the white resource with index 17.
                case 32:
                    colorResourceId = R.color.white;
                    break;

                case 18: // white65
                    colorResourceId = R.color.white65;
                    break;

                case 19: // white50
                    colorResourceId = R.color.white50;
                    break;

                case 20: // Blue
                    colorResourceId = R.color.Blue;
                    break;

                case 21: // DarkBlue
                    colorResourceId = R.color.DarkBlue;
                    break;

                case 22: // Pink
                    colorResourceId = R.color.Pink;
                    break;

                case 23: // Purple
                    colorResourceId = R.color.Purple;
                    break;

                case 24: // Red
                    colorResourceId = R.color.Red;
                    break;

                case 25: // Orange
                    colorResourceId = R.color.Orange;
                    break;

                case 26: // Yellow
                    colorResourceId = R.color.Yellow;
                    break;

                case 27: // Green
                    colorResourceId = R.color.Green;
                    break;

                case 28: // Teal
                    colorResourceId = R.color.Teal;
                    break;

                case 29: // white25
                    colorResourceId = R.color.white25;
                    break;

                case 30: // widget_icon_color
                    // Returns early so that the resource lookup after the switch is skipped.
                    paint.setColor(iconColor);
                    return;

                case 31: // widget_bg_color
                    paint.setColor(bgColor);
                    return;

                // Negative and out-of-range indices land here.
                default:
                    // Safe fallback to default light color
                    colorResourceId = R.color.bg_color_2_light;
                    break;
            }

            // Set the color using the resource ID
            paint.setColor(context.getColor(colorResourceId));

        } catch (Exception e) {
            // Fallback to safe black color
            paint.setColor(Color.BLACK);
        }
    }
    /**
     * Picks an asset font path by index and loads it through WidgetTypefaceCache.get; a null
     * typeface or any exception leaves Typeface.DEFAULT on the paint.
     */
    private static void setPaintTypeface(Context context, Paint paint, int typefaceIndex) {
        if (context == null || paint == null) return;
        // Every branch of the switch below, including the default, reassigns this value.
        String fontFile = "fonts/robot_reg.ttf"; // Default fallback font
        try {
            // Indices 7 and 13 share one path, and unlisted indices, including negatives, take the
            // default branch.
            switch (typefaceIndex) {
                case 0: fontFile = "fonts/popins_bold.ttf"; break;
                case 1: fontFile = "fonts/poppins_medium.ttf"; break;
                case 2: fontFile = "fonts/popins_thin.ttf"; break;
                case 3: fontFile = "fonts/poppins_extra_light.ttf"; break;
                case 4: fontFile = "fonts/nothing_5_7.ttf"; break;
                case 5: fontFile = "fonts/poppins_regular.ttf"; break;
                case 6: fontFile = "fonts/glimmer_of_light.otf"; break;
                case 7: fontFile = "fonts/robot_reg.ttf";break;
                case 8: fontFile = "fonts/arrow_ns.ttf"; break;
                case 9: fontFile = "fonts/arrow_nr.ttf"; break;
                case 10: fontFile = "fonts/ntype_mono.otf"; break;
                case 11: fontFile = "fonts/ntype_.otf"; break;
                case 12: fontFile = "fonts/arrow_shape_f.ttf"; break;
                case 13: fontFile = "fonts/robot_reg.ttf"; break;
                case 14: fontFile = "fonts/layer_2.ttf"; break;
                case 15: fontFile = "fonts/product_med.ttf"; break;
                case 16: fontFile = "fonts/prod_sans_reg.ttf"; break;
                case 17: fontFile = "fonts/e1.ttf"; break;
                case 18: fontFile = "fonts/e2.ttf"; break;
                case 19: fontFile = "fonts/d1.ttf"; break;
                case 20: fontFile = "fonts/d2.ttf"; break;
                case 21: fontFile = "fonts/g1.ttf"; break;
                case 22: fontFile = "fonts/kingdom.ttf"; break;
                case 23: fontFile = "fonts/product_sans_bold.ttf"; break;
                case 24: fontFile = "fonts/product_sans_thin.ttf"; break;
                case 25: fontFile = "fonts/h1.ttf";break;
                case 26: fontFile = "fonts/c1.ttf"; break;
                case 27: fontFile = "fonts/joker.otf"; break;
                case 28: fontFile = "fonts/modak.ttf"; break;
                case 29: fontFile = "fonts/rotation.ttf"; break;
                case 30: fontFile = "fonts/Dealyo.ttf";break;
                case 31: fontFile = "fonts/MrsSheppards-Regular.ttf";break;
                case 32: fontFile = "fonts/k1.ttf";break;
                case 33: fontFile = "fonts/j1.ttf";break;
                case 34: fontFile = "fonts/bebas__.ttf";break;
                case 35: fontFile = "fonts/caramel and vanilla.ttf";break;
                case 36: fontFile = "fonts/cliquelly.ttf";break;
                case 37: fontFile = "fonts/Muthiara demo version.otf";break;
                case 38: fontFile = "fonts/phantomstormhalf.ttf";break;
                case 39: fontFile = "fonts/cq mono.otf";break;
                case 40: fontFile = "fonts/I1.ttf";break;
                case 41: fontFile = "fonts/i2.ttf";break;
                case 42: fontFile = "fonts/glass houses.ttf";break;
                case 43: fontFile = "fonts/m1.ttf";break;
                case 44: fontFile = "fonts/ma1.ttf";break;
                case 45: fontFile = "fonts/clock-classic.ttf";break;
                case 46: fontFile = "fonts/new.ttf";break;
                case 47: fontFile = "fonts/productsans-black.ttf";break;
                case 48: fontFile = "fonts/Triester Sans.ttf";break;
                case 49: fontFile = "fonts/Triester Sans Outline.ttf";break;
                case 50: fontFile = "fonts/n2.ttf";break;
                case 51: fontFile = "fonts/n1.ttf";break;
                case 52: fontFile = "fonts/Montreau-Regular.ttf";break;
                case 53: fontFile = "fonts/P1.ttf";break;
                case 54: fontFile = "fonts/P2.ttf";break;
                case 55: fontFile = "fonts/O1.ttf";break;
                case 56: fontFile = "fonts/layer_1.ttf";break;
                case 57: fontFile = "fonts/Q2.ttf";break;
                default: fontFile = "fonts/poppins_medium.ttf"; break;
            }

            // The cache helper receives the context and the path relative to the assets folder.
            Typeface typeface = WidgetTypefaceCache.get(context, fontFile);

            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                // Final fallback to system default
                paint.setTypeface(Typeface.DEFAULT);
            }

        } catch (Exception e) {
            // Any failure while resolving or loading the font keeps text rendering working with
            // the system default typeface.
            paint.setTypeface(Typeface.DEFAULT);
        }
    }

}
