/*
 * Renders strings into ARGB_8888 bitmaps sized to the measured text plus density-scaled padding.
 * Each public entry point reads the display metrics and builds a pixel text size through
 * MiscUtils.product5 from the requested sp size, the density, a dpi-band factor, a screen-width
 * factor and an orientation factor. It then builds Paint objects with initializePaint, which sets
 * a color from a numeric index and a typeface from a numeric font index. The single-string paths
 * measure with calculateTextDimensions and draw centered with createFinalBitmap. The multi-segment
 * and per-character paths measure and draw inline, moving x across the pieces. Bitmaps from these
 * paths are stamped with the screen dpi, or 160 when that value is unusable.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

/**
 * Creates configurable text Bitmaps with professional rendering quality.
 */
public class TextBitmapCreator4 {

    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "ContentValues";

    // Constants
    private static final float DEFAULT_TEXT_SIZE = 14f;
    /**
     * Floor used only by createTextBitmapDot, applied to the sp input and again to the adjusted
     * pixel size.
     */
    private static final float MIN_TEXT_SIZE = 8f;
    private static final int MIN_DIMENSION = 50;
    /**
     * Used in place of a display density that is zero or negative.
     */
    private static final float DEFAULT_DENSITY = 1.0f;

    // Screen size constants
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;
    /**
     * Width bands in dp for getScreenSizeAdjustment; NORMAL_SCREEN also replaces a non-positive
     * width or height dp in the createTextBitmap overloads.
     */
    private static final int NORMAL_SCREEN = 480;
    private static final int SMALL_SCREEN = 320;

    // Density constants
    private static final int LDPI = 120;
    /**
     * dpi band limits for getDensityAdjustment; MDPI is also the default dpi when densityDpi is
     * not positive, and the density stamped on the fallback bitmap.
     */
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Orientation adjustments
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    /**
     * Last factor passed to product5: 0.85 when widthDp exceeds heightDp, otherwise 1.0.
     */
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    // Preference constants
    private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
    /**
     * Preference keys read by setPaintColor for color indices 30 and 31.
     */
    private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";

    // Default colors (using standard hex colors directly)
    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    /**
     * Used when those preferences are absent; only their RGB channels matter, because
     * setPaintColor forces alpha to 255.
     */
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");

    /**
     * Calculates optimal bitmap dimensions with proper spacing for text rendering.
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        // A null paint, a null text or whitespace-only text returns the 50x50 minimum without
        // measuring, so " " always yields a 50x50 bitmap.
        if (paint == null || text == null || text.trim().isEmpty()) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }

        // The padding below scales with density, so a non-positive density is replaced by 1.0
        // rather than collapsing the padding to zero.
        float safeDensity = density > 0 ? density : DEFAULT_DENSITY;

        try {
            Rect textBounds = new Rect();
            // getTextBounds gives the tight ink box of the glyphs, which can extend past the
            // font's ascent and descent for some fonts.
            paint.getTextBounds(text, 0, text.length(), textBounds);

            FontMetrics fm = paint.getFontMetrics();
            // Vertical padding of 12dp per side; the horizontal padding of 8dp per side is
            // computed inline below. Both are truncated to int before doubling.
            int padding = (int) (12 * safeDensity);

            // The larger of ink height and line height is kept, so short glyphs such as "-" still
            // get a full line box. Example: ascent -37 and descent 10 give 47, and a bounds height
            // of 30 leaves 47.
            float textHeight = Math.max(
                    textBounds.height(),
                    Math.abs(fm.ascent) + Math.abs(fm.descent)
            );

            // measureText returns the advance width, including any letter spacing set on the
            // paint. createFinalBitmap centers with the same call, so the bitmap width matches
            // what is drawn.
            float textWidth = paint.measureText(text);

            if (textHeight <= 0) textHeight = MIN_DIMENSION;
            if (textWidth <= 0) textWidth = MIN_DIMENSION;

            // Example at density 2.75: (int)(8*2.75)=22 per side, so a 120.4px text gives
            // ceil(164.4)=165. The padding is (int)(12*2.75)=33, so a height of 47 gives
            // ceil(47+66)=113.
            int width = Math.max(MIN_DIMENSION, (int) Math.ceil(textWidth + ((int) (8 * safeDensity)) * 2));
            int height = Math.max(MIN_DIMENSION, (int) Math.ceil(textHeight + padding * 2));

            return new Point(width, height);
        } catch (Exception e) {
            // Any exception while measuring yields the minimum size instead of propagating.
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
    }

    /**
     * Creates a fallback bitmap for error cases.
     */
    private static Bitmap createFallbackBitmap() {
        try {
            // Blank 50x20 image returned by createTextBitmapDot and the per-character path when
            // they cannot draw.
            Bitmap bitmap = Bitmap.createBitmap(MIN_DIMENSION, 20, Bitmap.Config.ARGB_8888);
            // Stamped at 160 dpi so the image is treated as mdpi when scaled.
            bitmap.setDensity(MDPI);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            // Last resort if the 50x20 allocation throws; this second call is outside any try.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Creates the final bitmap with the text drawn.
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int density) {
        // Invalid input returns null; createTextBitmap passes this null straight back to its
        // caller.
        if (paint == null || text == null || dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        // A non-positive dpi is stamped as 160 instead. This covers createTextBitmapDot, which
        // passes densityDpi unchecked.
        int safeDensity = density > 0 ? density : MDPI;

        try {
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            FontMetrics fm = paint.getFontMetrics();
            // Line height is the magnitude of the ascent plus the descent, not the ink height used
            // for sizing.
            float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);

            if (textHeight <= 0) {
                // When the font reports no metrics, the text is assumed to fill 70% of the bitmap
                // height.
                textHeight = dimensions.y * 0.7f;
            }

            // Baseline that vertically centers the ascent+descent box: the box top is (H-th)/2 and
            // the baseline sits one ascent below it. Example H=113, ascent 37, descent 10:
            // (113+47)/2-10=70, leaving 33px above the box and 33px below it.
            float y = dimensions.y > 0 ?
                    ((dimensions.y + textHeight) / 2) - fm.descent :
                    textHeight / 2;

            float textWidth = paint.measureText(text);
            // Text is centered when it fits; otherwise it starts at x=0 so its beginning stays
            // visible and its end is clipped. Example: width 165 and text 120.4 give x=22.3.
            float x = dimensions.x > textWidth && dimensions.x > 0 ?
                    (dimensions.x - textWidth) / 2 : 0;

            if (x < 0) x = 0;
            // A negative baseline means the line box is taller than the bitmap, so the baseline
            // falls back to 70% of the height.
            if (y < 0) y = dimensions.y * 0.7f;

            canvas.drawText(text, x, y, paint);

            // The density stamp lets the bitmap scale correctly when it is shown at another
            // density.
            bitmap.setDensity(safeDensity);

            return bitmap;
        } catch (Exception e) {
            // Any exception while allocating or drawing returns null rather than a fallback image.
            return null;
        }
    }

    /**
     * Creates a multi-color text bitmap with professional quality.
     */
    public static Bitmap createMultiColorTextBitmap(
            Context context,
            String[] textSegments,
            int[] colorIndices,
            float textSizeSp,
            int fontIndex,
            boolean isBold) {

        // Segments are paired with colors by index, so arrays of different lengths, or any null
        // argument, return null.
        if (context == null || textSegments == null || colorIndices == null ||
                textSegments.length != colorIndices.length) {
            return null;
        }

        // Get display metrics
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        if (density <= 0) density = DEFAULT_DENSITY;
        int dpi = displayMetrics.densityDpi;
        // Same density and dpi fallbacks as the single-text path.
        if (dpi <= 0) dpi = MDPI;

        // Calculate dimensions
        int widthDp = (int) (displayMetrics.widthPixels / density);
        int heightDp = (int) (displayMetrics.heightPixels / density);
        // Unlike the createTextBitmap overloads, widths and heights of zero dp are not replaced
        // here, so a zero width falls in the smallest screen band.
        boolean isLandscape = widthDp > heightDp;

        // Apply adjustments
        float adjustedTextSize = MiscUtils.product5(
                textSizeSp,
                density,
                getDensityAdjustment(dpi),
                getScreenSizeAdjustment(widthDp),
                isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
        );

        // textSizeSp is not validated on this path, so a zero or negative size reaches product5. A
        // non-positive result falls back to 14sp times density.
        if (adjustedTextSize <= 0) {
            adjustedTextSize = DEFAULT_TEXT_SIZE * density;
        }

        // Create paints for each segment and calculate total width
        Paint[] paints = new Paint[textSegments.length];
        // totalWidth sums the segment advances and maxHeight keeps the tallest line box. Every
        // segment shares the same size, font index and bold flag; only the color differs.
        float totalWidth = 0;
        float maxHeight = 0;

        for (int i = 0; i < textSegments.length; i++) {
            paints[i] = initializePaint(context, adjustedTextSize, fontIndex, colorIndices[i], isBold);
            // A segment whose paint is null is skipped both here and when drawing, so the measured
            // width and the drawn width stay consistent.
            if (paints[i] != null) {
                totalWidth += paints[i].measureText(textSegments[i]);
                FontMetrics fm = paints[i].getFontMetrics();
                float height = Math.abs(fm.ascent) + Math.abs(fm.descent);
                maxHeight = Math.max(maxHeight, height);
            }
        }

        // Add padding
        int horizontalPadding = (int) (8 * density);
        // Same 8dp horizontal and 12dp vertical padding as calculateTextDimensions.
        int verticalPadding = (int) (12 * density);

        // Calculate final dimensions
        int width = Math.max(MIN_DIMENSION, (int) Math.ceil(totalWidth + horizontalPadding * 2));
        // Both dimensions are floored at MIN_DIMENSION; a short text gets extra space on the right
        // because drawing starts at the left padding.
        int height = Math.max(MIN_DIMENSION, (int) Math.ceil(maxHeight + verticalPadding * 2));

        // Create bitmap
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Draw each segment
            float xPos = horizontalPadding;
            // Segments are laid left to right from the left padding. Each baseline centers that
            // segment's line box, and since all paints share one font and size, the baselines
            // coincide.
            for (int i = 0; i < textSegments.length; i++) {
                if (paints[i] != null) {
                    FontMetrics fm = paints[i].getFontMetrics();
                    float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
                    float yPos = ((height + textHeight) / 2) - fm.descent;

                    canvas.drawText(textSegments[i], xPos, yPos, paints[i]);
                    // The cursor moves by the measured advance only, because no letter spacing is
                    // applied on this path.
                    xPos += paints[i].measureText(textSegments[i]);
                }
            }

            // Stamped with the validated screen dpi.
            bitmap.setDensity(dpi);
            return bitmap;
        } catch (Exception e) {
            // Allocation or drawing failures are logged and return null.
            Log.e(TAG, "Error creating multi-color bitmap", e);
            return null;
        }
    }

    /**
     * Creates a configurable text Bitmap with professional quality.
     */
    public static Bitmap createTextBitmap(
            Context context,
            String text,
            float textSizeSp,
            int fontIndex,
            int colorIndex,
            boolean isBold) {
        // Delegates with zero letter spacing.
        return createTextBitmap(context, text, textSizeSp, fontIndex, colorIndex, isBold, 0f);
    }

    /**
     * The single-font, single-color pipeline: validate the input, derive the pixel size, build the
     * paint, apply letter spacing, measure, then draw centered. It returns null when context is
     * null, the paint cannot be built, or drawing fails. Empty text does not fail; it produces a
     * blank bitmap.
     */
    public static Bitmap createTextBitmap(
            Context context,
            String text,
            float textSizeSp,
            int fontIndex,
            int colorIndex,
            boolean isBold,
            float letterSpacing) {

        // Validate parameters
        if (context == null) {
            return null;
        }

        // Validate and clean input text
        if (text == null || text.trim().isEmpty()) {
            // Null, empty or whitespace-only text becomes one space. calculateTextDimensions
            // treats that as blank and returns 50x50, so the result is a blank 50x50 bitmap.
            text = " ";
        }

        // Validate textSizeSp
        if (textSizeSp <= 0) {
            // A non-positive sp size becomes 14sp before scaling.
            textSizeSp = DEFAULT_TEXT_SIZE;
        }

        // Get display metrics
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        if (density <= 0) density = DEFAULT_DENSITY;
        int dpi = displayMetrics.densityDpi;
        // Fallbacks keep the dp division and the dpi band lookup well defined.
        if (dpi <= 0) dpi = MDPI;

        // Calculate dimensions
        int widthDp = (int) (displayMetrics.widthPixels / density);
        int heightDp = (int) (displayMetrics.heightPixels / density);

        // Ensure valid dimensions
        if (widthDp <= 0) widthDp = NORMAL_SCREEN;
        // A zero dp dimension, for example from a display reporting no pixels, is treated as a
        // 480dp screen.
        if (heightDp <= 0) heightDp = NORMAL_SCREEN;
        // Example: 1080x2400px at density 2.625 and 420 dpi gives widthDp 411 and heightDp 914.
        // That is portrait, so product5 receives sp, 2.625, 1.1, 0.95 and 1.0.
        boolean isLandscape = widthDp > heightDp;

        // Apply adjustments
        float adjustedTextSize = MiscUtils.product5(
                textSizeSp,
                density,
                getDensityAdjustment(dpi),
                getScreenSizeAdjustment(widthDp),
                isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
        );

        // Final safety check
        if (adjustedTextSize <= 0) {
            // Guards against a non-positive result from product5.
            adjustedTextSize = DEFAULT_TEXT_SIZE * density;
        }

        // Initialize paint
        Paint paint = initializePaint(context, adjustedTextSize, fontIndex, colorIndex, isBold);
        if (paint == null) {
            // initializePaint returns null only for a null context or a non-positive size.
            return null;
        }

        // Letter spacing is in ems and is set before measuring, so both calculateTextDimensions
        // and createFinalBitmap include it through measureText.
        paint.setLetterSpacing(letterSpacing);

        // Calculate dimensions
        Point dimensions = calculateTextDimensions(paint, text, density);
        // The size is re-checked before allocating; calculateTextDimensions itself never returns
        // less than 50x50.
        if (dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        // Create final bitmap
        return createFinalBitmap(paint, text, dimensions, dpi);
    }

    /**
     * Creates a text Bitmap with different fonts and colors per character.
     */
    public static Bitmap createTextBitmap(
            Context context,
            String text,
            float textSizeSp,
            int[] fontIndices,
            int[] colorIndices,
            boolean isBold) {
        // Delegates with zero letter spacing.
        return createTextBitmap(context, text, textSizeSp, fontIndices, colorIndices, isBold, 0f);
    }

    /**
     * Per-character pipeline: each char is drawn with its own paint built from fontIndices[i] and
     * colorIndices[i]. Arrays shorter than the text reuse their last entry. Letter spacing is
     * added by hand between characters. Any exception inside the try returns the 50x20 fallback
     * bitmap instead of null.
     */
    public static Bitmap createTextBitmap(
            Context context,
            String text,
            float textSizeSp,
            int[] fontIndices,
            int[] colorIndices,
            boolean isBold,
            float letterSpacing) {

        // Validate parameters
        if (context == null) {
            return null;
        }

        // Validate and clean input text
        if (text == null || text.isEmpty()) {
            // Only null or empty text is replaced; whitespace-only text is kept and drawn as
            // given.
            text = " ";
        }

        // Validate textSizeSp
        if (textSizeSp <= 0) {
            textSizeSp = DEFAULT_TEXT_SIZE;
        }

        // Validate and provide default arrays if null/empty
        if (fontIndices == null || fontIndices.length == 0) {
            // Font index 1 resolves through the shared case-1/default branch in setPaintTypeface.
            fontIndices = new int[]{1}; // Default to POPPINS_MEDIUM
        }

        if (colorIndices == null || colorIndices.length == 0) {
            // Color index 16 resolves to R.color.black in setPaintColor.
            colorIndices = new int[]{16}; // Default to BLACK
        }

        // Everything below, including display metrics access, is guarded, so failures end in
        // createFallbackBitmap.
        try {
            // Get display metrics
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            if (density <= 0) density = DEFAULT_DENSITY;
            int dpi = displayMetrics.densityDpi;
            if (dpi <= 0) dpi = MDPI;

            // Calculate dimensions
            int widthDp = (int) (displayMetrics.widthPixels / density);
            int heightDp = (int) (displayMetrics.heightPixels / density);

            // Ensure valid dimensions
            if (widthDp <= 0) widthDp = NORMAL_SCREEN;
            if (heightDp <= 0) heightDp = NORMAL_SCREEN;
            boolean isLandscape = widthDp > heightDp;

            // Apply adjustments
            float adjustedTextSize = MiscUtils.product5(
                    textSizeSp,
                    density,
                    getDensityAdjustment(dpi),
                    getScreenSizeAdjustment(widthDp),
                    isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
            );

            // Final safety check
            if (adjustedTextSize <= 0) {
                // Non-positive product5 result falls back to 14sp times density.
                adjustedTextSize = DEFAULT_TEXT_SIZE * density;
            }

            // Initialize paints for each character with bounds checking
            int textLength = text.length();
            // Parallel arrays with one entry per char (UTF-16 unit) of text, filled in the loop
            // below.
            Paint[] paints = new Paint[textLength];
            String[] characters = new String[textLength];

            float totalWidth = 0;
            float maxAscent = 0;
            float maxDescent = 0;

            for (int i = 0; i < textLength; i++) {
                // Safe character extraction
                characters[i] = String.valueOf(text.charAt(i));

                // Safe font and color index access with bounds checking
                int fontIndex = fontIndices[i < fontIndices.length ? i : fontIndices.length - 1];
                // Clamped index example: text "12:30" with fontIndices {0,5} uses font 0 for '1'
                // and font 5 for the other four chars.
                int colorIndex = colorIndices[i < colorIndices.length ? i : colorIndices.length - 1];

                paints[i] = initializePaint(context, adjustedTextSize, fontIndex, colorIndex, isBold);

                if (paints[i] == null) {
                    // Create a fallback paint if initialization fails
                    paints[i] = new Paint();
                    paints[i].setTextSize(adjustedTextSize);
                    paints[i].setAntiAlias(true);
                    paints[i].setSubpixelText(true);
                    paints[i].setFakeBoldText(isBold);
                }

                totalWidth += paints[i].measureText(characters[i]);
                FontMetrics fm = paints[i].getFontMetrics();
                // Ascent and descent maxima are kept separately, so mixed fonts fit the tallest
                // ascender and the deepest descender together.
                maxAscent = Math.max(maxAscent, Math.abs(fm.ascent));
                maxDescent = Math.max(maxDescent, Math.abs(fm.descent));
            }

            // Add letter spacing to total width
            float spacingPx = letterSpacing * adjustedTextSize;
            if (textLength > 1) {
                // Spacing counts only the gaps between characters, not the space after the last
                // one.
                totalWidth += spacingPx * (textLength - 1);
            }

            // Add padding
            int horizontalPadding = (int) (8 * density);
            int verticalPadding = (int) (12 * density);

            // Fall back to the text size when the font metrics give no height
            float textHeight = maxAscent + maxDescent;
            if (textHeight <= 0) {
                // Fonts reporting no metrics fall back to one text size of height.
                textHeight = adjustedTextSize;
            }
            if (totalWidth <= 0) {
                // A zero total width is replaced before the padding is added.
                totalWidth = MIN_DIMENSION;
            }

            // Calculate final dimensions with safety checks
            int width = Math.max(MIN_DIMENSION, (int) Math.ceil(totalWidth + horizontalPadding * 2));
            // Same MIN_DIMENSION floors as the other paths; the baseline below uses the same
            // centering formula as createFinalBitmap but with the combined maxAscent+maxDescent.
            int height = Math.max(MIN_DIMENSION, (int) Math.ceil(textHeight + verticalPadding * 2));

            // Create bitmap
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Calculate vertical position (center text)
            float baseline = ((height + textHeight) / 2) - maxDescent;

            // Center the text horizontally
            float xPos = (width - totalWidth) / 2;
            // The width is at least totalWidth plus both paddings, so centering normally starts at
            // or beyond the left padding; the clamp keeps that as the lower bound.
            if (xPos < horizontalPadding) {
                xPos = horizontalPadding;
            }

            // Draw each character with its specific font and color
            for (int i = 0; i < textLength; i++) {
                if (paints[i] != null) {
                    canvas.drawText(characters[i], xPos, baseline, paints[i]);
                    xPos += paints[i].measureText(characters[i]) + spacingPx;
                }
            }

            // Stamped with the validated screen dpi.
            bitmap.setDensity(dpi);
            return bitmap;

        } catch (Exception e) {
            // The failure is logged and a blank 50x20 image is returned, so callers get non-null
            // output except when context is null.
            Log.e(TAG, "Error creating per-character text bitmap", e);

            // Return a simple fallback bitmap
            return createFallbackBitmap();
        }
    }

    /**
     * Create text bitmap with font and color preferences, truncating long labels with dots.
     */
    public static Bitmap createTextBitmapDot(
            Context context,
            String label,
            float textSizeSp,
            int fontIndex,
            int colorIndex,
            boolean isBold) {
        // Invalid input gets the blank 50x20 fallback bitmap; createFinalBitmap below can still
        // return null on drawing failure.
        if (context == null || label == null || label.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        try {
            // Set a minimum text size to avoid issues with drawing
            float minTextSizeSp = Math.max(textSizeSp, MIN_TEXT_SIZE);

            // Format text if too long
            String displayText = label;
            // Labels over 19 chars keep their first 19 chars plus four dots. Example: a 25-char
            // label becomes 23 chars.
            if (displayText.length() > 19) {
                displayText = displayText.substring(0, 19) + "....";
            }

            // Get display metrics
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Density is floored at 1.0 here, so low-density screens also get 1.0, unlike the
            // other paths, which only replace non-positive values. dpi is left unchecked, and
            // createFinalBitmap substitutes 160 when stamping.
            float density = Math.max(displayMetrics.density, DEFAULT_DENSITY);
            int dpi = displayMetrics.densityDpi;

            int widthDp = (int) (displayMetrics.widthPixels / density);
            int heightDp = (int) (displayMetrics.heightPixels / density);
            boolean isLandscape = widthDp > heightDp;

            // Same inputs as the other paths, but the pixel result is then floored at 8px rather
            // than being replaced by a default when it is non-positive.
            float adjustedTextSize = MiscUtils.product5(
                    minTextSizeSp,
                    density,
                    getDensityAdjustment(dpi),
                    getScreenSizeAdjustment(widthDp),
                    isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
            );

            // Ensure minimum text size
            adjustedTextSize = Math.max(adjustedTextSize, MIN_TEXT_SIZE);

            // Initialize paint
            Paint paint = initializePaint(context, adjustedTextSize, fontIndex, colorIndex, isBold);

            // Calculate dimensions
            Point dimensions = calculateTextDimensions(paint, displayText, density);

            // Create final bitmap
            return createFinalBitmap(paint, displayText, dimensions, dpi);
        } catch (Exception e) {
            // Any exception is logged and returns the fallback bitmap.
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Gets density adjustment factor.
     */
    private static float getDensityAdjustment(int dpi) {
        // dpi bands map to fixed factors. Example: 420 dpi falls in the ≤480 band and gives 1.1;
        // 560 dpi gives 1.2; 120 dpi or lower, including 0, gives 0.75. The 320 and 480 bands
        // share 1.1.
        if (dpi <= LDPI) {
            return 0.75f;
        } else if (dpi <= MDPI) {
            return 0.8f;
        } else if (dpi <= HDPI) {
            return 0.9f;
        } else if (dpi <= XHDPI) {
            return 1.1f;
        } else if (dpi <= XXHDPI) {
            return 1.1f;
        } else {
            return 1.2f;
        }
    }

    /**
     * Gets screen size adjustment factor.
     */
    private static float getScreenSizeAdjustment(int widthDp) {
        // Width in dp picks the factor. Example: 411dp is ≤480 and gives 0.95; 800dp gives 1.1; a
        // width of 0 falls in the smallest band and gives 0.85.
        if (widthDp <= SMALL_SCREEN) {
            return 0.85f;
        } else if (widthDp <= NORMAL_SCREEN) {
            return 0.95f;
        } else if (widthDp <= LARGE_SCREEN) {
            return 1.0f;
        } else {
            return 1.1f;
        }
    }

    /**
     * Initializes a Paint object with specified parameters.
     */
    private static Paint initializePaint(Context context, float textSize, int fontIndex, int colorIndex, boolean isBold) {
        if (context == null || textSize <= 0) {
            return null;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        // Bold is simulated with fake-bold stroking instead of a bold typeface, so it stacks on
        // top of whatever font index is chosen.
        if (isBold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        // Sets LINEAR_TEXT_FLAG on every paint this class builds through here.
        paint.setLinearText(true);

        // Set color and typeface
        setPaintColor(context, paint, colorIndex);
        // Color and typeface are independent; each setter falls back on its own failure without
        // affecting the other.
        setPaintTypeface(context, paint, fontIndex);

        return paint;
    }

    /**
     * Sets the color for the Paint object based on the color index.
     */
    private static void setPaintColor(Context context, Paint paint, int colorIndex) {
        // With nothing to set, it returns silently and leaves the paint's default color.
        if (context == null || paint == null) {
            return;
        }

        try {
            // Preferences are read for every call, even when the color index does not use them.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Dark mode is taken from the night bits of the context's current configuration.
            boolean isDarkMode = (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

            // Get Material You preference and widget colors
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            // Stored ARGB ints; missing keys fall back to the class defaults.
            int widgetIconColor = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
            int widgetBgColor = prefs.getInt(PREF_WIDGET_BG_COLOR, DEFAULT_BG_COLOR);

            // Convert colors to full opacity
            int iconColorFull = Color.argb(255, Color.red(widgetIconColor), Color.green(widgetIconColor), Color.blue(widgetIconColor));
            int bgColorFull = Color.argb(255, Color.red(widgetBgColor), Color.green(widgetBgColor), Color.blue(widgetBgColor));

            int colorResId;
            // Indices 0 and 1 depend on both material_you and dark mode, index 4 only on
            // material_you, 30 and 31 on the stored preference colors, and the rest map to one
            // fixed resource each.
            switch (colorIndex) {
                case 0: // BG2
                    if (isMaterialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        colorResId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    }
                    break;
                case 1: // BG3
                    if (isMaterialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    } else {
                        colorResId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    }
                    break;
                case 2: // BG_ON
                    colorResId = R.color.bgOn;
                    break;
                case 3: // BG
                    colorResId = R.color.bg;
                    break;
                case 4: // BG_INVERSE
                    if (isMaterialYou) {
                        colorResId = R.color.bg;
                    } else {
                        colorResId = R.color.bg_color_inverse_light;
                    }
                    break;
                case 5: // FONT
                    colorResId = R.color.font;
                    break;
                case 6: // ICON
                    colorResId = R.color.bgIcon;
                    break;
                case 7: // FONT2
                    colorResId = R.color.font2;
                    break;
                case 8: // FONT3
                    colorResId = R.color.font3;
                    break;
                case 9: // BUTTON_ICONS
                    colorResId = R.color.buttonIcons;
                    break;
                case 10: // BUTTON_ICONS2
                    colorResId = R.color.buttonIcons2;
                    break;
                case 11: // FIXED_FONT
                    colorResId = R.color.fontFixed;
                    break;
                case 12: // BUTTON
                    colorResId = R.color.button;
                    break;
                case 13: // BUTTON2
                    colorResId = R.color.button2;
                    break;
                case 14: // MINUTE
                    colorResId = R.color.minute;
                    break;
                case 15: // FIX
                    colorResId = R.color.fixa;
                    break;
                case 16: // BLACK
                    colorResId = R.color.black;
                    break;
                case 17: // WHITE
                    colorResId = R.color.white;
                    break;
                case 18: // WHITE65
                    colorResId = R.color.white65;
                    break;
                case 19: // WHITE50
                    colorResId = R.color.white50;
                    break;
                case 20: // BLUE
                    colorResId = R.color.Blue;
                    break;
                case 21: // DARK_BLUE
                    colorResId = R.color.DarkBlue;
                    break;
                case 22: // PINK
                    colorResId = R.color.Pink;
                    break;
                case 23: // PURPLE
                    colorResId = R.color.Purple;
                    break;
                case 24: // RED
                    colorResId = R.color.Red;
                    break;
                case 25: // ORANGE
                    colorResId = R.color.Orange;
                    break;
                case 26: // YELLOW
                    colorResId = R.color.Yellow;
                    break;
                case 27: // GREEN
                    colorResId = R.color.Green;
                    break;
                case 28: // TEAL
                    colorResId = R.color.Teal;
                    break;
                case 29: // WHITE25
                    colorResId = R.color.white25;
                    break;
                case 30: // WIDGET_ICON (uses preference color)
                    // Preference colors are set directly and the method returns, skipping the
                    // resource lookup below.
                    paint.setColor(iconColorFull);
                    return;
                case 31: // WIDGET_BG (uses preference color)
                    paint.setColor(bgColorFull);
                    return;
                case 32: // WHITE30
                    colorResId = R.color.white30;
                    break;
                case 33: // WHITE20
                    colorResId = R.color.white20;
                    break;
                case 34: // WHITE35
                    colorResId = R.color.white35;
                    break;
                case 35: // WHITE45
                    colorResId = R.color.white45;
                    break;
                default:
                    // Any unknown index, including negative ones, uses bg_color_2_light regardless
                    // of mode.
                    colorResId = R.color.bg_color_2_light;
                    break;
            }

            // The resource is resolved through the context, so configuration-qualified values
            // apply.
            int color = context.getColor(colorResId);
            paint.setColor(color);
        } catch (Exception e) {
            // Any failure, such as a missing resource or a preference stored with another type,
            // leaves the text black.
            paint.setColor(Color.BLACK);
        }
    }

    /**
     * Sets the typeface for the Paint object based on the font index.
     */
    private static void setPaintTypeface(Context context, Paint paint, int fontIndex) {
        // Returns without change, leaving the paint's current typeface.
        if (context == null || paint == null) {
            return;
        }

        try {
            String fontPath;
            // Maps a font index to an asset path. Indices 7 and 13 share one file, as do 48 and
            // 58; index 1 and every unmatched index use the default branch.
            switch (fontIndex) {
                case 0: // POPPINS_BOLD
                    fontPath = "fonts/popins_bold.ttf";
                    break;
                case 2: // POPPINS_THIN
                    fontPath = "fonts/popins_thin.ttf";
                    break;
                case 3: // POPPINS_EXTRA_LIGHT
                    fontPath = "fonts/poppins_extra_light.ttf";
                    break;
                case 4: // NOTHING5
                    fontPath = "fonts/nothing_5_7.ttf";
                    break;
                case 5: // POPPINS_REGULAR
                    fontPath = "fonts/poppins_regular.ttf";
                    break;
                case 6: // GLIMMER
                    fontPath = "fonts/glimmer_of_light.otf";
                    break;
                case 8: // ARROW_NS
                    fontPath = "fonts/arrow_ns.ttf";
                    break;
                case 9: // ARROW_NR
                    fontPath = "fonts/arrow_nr.ttf";
                    break;
                case 10: // NTYPE_MONO
                    fontPath = "fonts/ntype_mono.otf";
                    break;
                case 11: // NTYPE
                    fontPath = "fonts/ntype_.otf";
                    break;
                case 12: // ARROW_SHAPE
                    fontPath = "fonts/arrow_shape_f.ttf";
                    break;
                case 14: // LAYER
                    fontPath = "fonts/layer_2.ttf";
                    break;
                case 15: // PRODUCT_MED
                    fontPath = "fonts/product_med.ttf";
                    break;
                case 16: // PROD_SANS_REG
                    fontPath = "fonts/prod_sans_reg.ttf";
                    break;
                case 17: // E1
                    fontPath = "fonts/e1.ttf";
                    break;
                case 18: // E2
                    fontPath = "fonts/e2.ttf";
                    break;
                case 19: // D1
                    fontPath = "fonts/d1.ttf";
                    break;
                case 20: // D2
                    fontPath = "fonts/d2.ttf";
                    break;
                case 21: // G1
                    fontPath = "fonts/g1.ttf";
                    break;
                case 22: // KINGDOM
                    fontPath = "fonts/kingdom.ttf";
                    break;
                case 23: // PRODUCT_BOLD
                    fontPath = "fonts/product_sans_bold.ttf";
                    break;
                case 24: // P_SANS_THIN
                    fontPath = "fonts/product_sans_thin.ttf";
                    break;
                case 25: //H1
                    fontPath = "fonts/h1.ttf";
                    break;
                case 26: //C1
                    fontPath = "fonts/c1.ttf";
                    break;
                case 27: //JOKER
                    fontPath = "fonts/joker.otf";
                    break;
                case 28: //MODAK
                    fontPath = "fonts/modak.ttf";
                    break;
                case 29: //ROTATION
                    fontPath = "fonts/rotation.ttf";
                    break;
                case 30: //DEALYO
                    fontPath = "fonts/Dealyo.ttf";
                    break;
                case 31: //SHEPPARDS
                    fontPath = "fonts/MrsSheppards-Regular.ttf";
                    break;
                case 32: //K1
                    fontPath = "fonts/k1.ttf";
                    break;
                case 33: //J1
                    fontPath = "fonts/j1.ttf";
                    break;
                case 34: //BEBAS
                    fontPath = "fonts/bebas__.ttf";
                    break;
                case 35: //CVT
                    fontPath = "fonts/caramel and vanilla.ttf";
                    break;
                case 36: //CQ
                    fontPath = "fonts/cliquelly.ttf";
                    break;
                case 37: //MUTHIARA
                    fontPath = "fonts/Muthiara demo version.otf";
                    break;
                case 38: //PHANTOM
                    fontPath = "fonts/phantomstormhalf.ttf";
                    break;
                case 39: //CQMONO
                    fontPath = "fonts/cq mono.otf";
                    break;
                case 40: //I1
                    fontPath = "fonts/I1.ttf";
                    break;
                case 41: //I2
                    fontPath = "fonts/i2.ttf";
                    break;
                case 42: //GLASS
                    fontPath = "fonts/glass houses.ttf";
                    break;
                case 43: //M1
                    fontPath = "fonts/m1.ttf";
                    break;
                case 44: //MA1
                    fontPath = "fonts/ma1.ttf";
                    break;
                case 45: //CLOCK_CLASSIC
                    fontPath = "fonts/clock-classic.ttf";
                    break;
                case 46: //NEW
                    fontPath = "fonts/new.ttf";
                    break;
                case 47: //PROD_SANS_BLACK
                    fontPath = "fonts/productsans-black.ttf";
                    break;
                case 48:// TRIESTER_SANS
                case 58:// TRIESTER_SANS
                    fontPath = "fonts/Triester Sans.ttf";
                    break;
                case 49:// TRIESTER_SANS_OUTLINE
                    fontPath = "fonts/Triester Sans Outline.ttf";
                    break;
                case 50://N2
                    fontPath = "fonts/n2.ttf";
                    break;
                case 51: //N1
                    fontPath = "fonts/n1.ttf";
                    break;
                case 52: //MONTREAU
                    fontPath = "fonts/Montreau-Regular.ttf";
                    break;
                case 53: //P1
                    fontPath = "fonts/P1.ttf";
                    break;
                case 54: //P2
                    fontPath = "fonts/P2.ttf";
                    break;
                case 55: //O1
                    fontPath = "fonts/O1.ttf";
                    break;
                case 56: //NEW_1
                    fontPath = "fonts/layer_1.ttf";
                    break;
                case 57: //TRIESTER_FREE
                    fontPath = "fonts/that_appeal_free_demo.otf";
                    break;
                case 59: //Q1
                    fontPath = "fonts/Q1.ttf";
                    break;
                case 60: //Q2
                    fontPath = "fonts/Q2.ttf";
                    break;
                case 61: //ULTRA_O
                    fontPath = "fonts/UltraSquared-outlines.otf";
                    break;
                case 62: //ULTRA_SOLID
                    fontPath = "fonts/UltraSquared-Solid.otf";
                    break;
                case 63: // TRIESTER14
                    fontPath = "fonts/14_triester_sans.otf";
                    break;
                case 64: //SAMSUNG_BOLD
                    fontPath = "fonts/samsungsharpsans-bold.otf";
                    break;
                case 65: //SELMA
                    fontPath = "fonts/selma-medium.ttf";
                    break;
                case 66: //GODPlAN
                    fontPath = "fonts/godplan.otf";
                    break;
                case 67: //SAMSUNG_MED
                    fontPath = "fonts/samsungsharpsans-medium.otf";
                    break;
                case 68:
                    fontPath = "fonts/Renroza43.ttf";
                    break;
                case 69: //FRAKTUR
                    fontPath = "fonts/Font-Fabric-Heavy-Italic.otf";
                    break;
                case 70:
                    fontPath = "fonts/Renroza41.ttf";
                    break;
                case 71: //KENNEY
                    fontPath = "fonts/Kenney_Rocket_Square.ttf";
                    break;
                case 72://PXII
                    fontPath = "fonts/pxll.ttf";
                    break;
                case 73: //PIXEL_SPACE
                    fontPath = "fonts/Pixel_Space_Personal_Use.ttf";
                    break;
                case 74: //RETRO_STERO
                    fontPath = "fonts/Retro Stereo Wide.ttf";
                    break;
                case 13: //REPLACE_MONO_2
                    fontPath = "fonts/robot_reg.ttf";
                    break;
                case 7: //REPLACE_MONO_2
                    fontPath = "fonts/robot_reg.ttf";
                    break;
                case 1: // POPPINS_MEDIUM
                default: //providing default
                    fontPath = "fonts/poppins_medium.ttf";
                    break;
            }

            // The typeface comes from WidgetTypefaceCache.get; a null result uses the platform
            // default typeface.
            Typeface typeface = WidgetTypefaceCache.get(context, fontPath);
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            // Any exception while loading also uses the default typeface, so a paint always ends
            // up with one.
            paint.setTypeface(Typeface.DEFAULT);
        }
    }
}
