package com.renroza.liquidglass.widgets.helper;

import static android.content.ContentValues.TAG;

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
 * Utility class for creating text bitmaps with various fonts, colors, and styles for widget rendering.
 * Supports single-color, multi-color, and multi-font text rendering with adjustable sizes and padding.
 * Optimized for Android launcher widgets with handling for different screen densities and sizes.
 */
public class TextBitmapCreatorMW {

    private static final float DEFAULT_TEXT_SIZE = 14f;
    /**
     * Applied as a pixel floor after scaling; createTextBitmapDot also uses it as a floor on the
     * unscaled size.
     */
    private static final float MIN_TEXT_SIZE = 8f;
    /**
     * The smallest bitmap side in px. It also replaces a zero measured width or height.
     */
    private static final int MIN_DIMENSION = 50;
    /**
     * Screen thresholds are widths in dp, compared inclusively.
     */
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;
    /**
     * Density thresholds are compared against DisplayMetrics.densityDpi.
     */
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;
    private static final float DEFAULT_DENSITY = 1.0f;
    /**
     * Landscape means width greater than height in dp.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    /**
     * These defaults are used for color indexes 30 and 31 when no preference is stored.
     */
    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");

    private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
    private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";


    /**
     * Calculates the dimensions needed for the text bitmap including padding.
     *
     * @param paint       The paint object used to measure text
     * @param text        The text to measure
     * @param density     The screen density for scaling
     * @return Point containing the width and height for the bitmap
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        // Null or blank text gets a MIN_DIMENSION square without measuring.
        if (paint == null || text == null || text.trim().isEmpty()) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }

        if (density <= 0) density = DEFAULT_DENSITY;

        try {
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            // At density 2.75 this is (int)33.0 = 33 px above and below.
            int verticalPadding = (int) (12 * density);
            // The larger of the tight glyph bounds and the font's ascent plus descent keeps glyphs
            // that reach past the font metrics inside the bitmap.
            float textHeight = Math.max(textBounds.height(),
                    Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));
            // Width uses the advance from measureText rather than the tight bounds, the same value
            // createFinalBitmap centres on.
            float textWidth = paint.measureText(text);

            if (textHeight <= 0) textHeight = MIN_DIMENSION;
            if (textWidth <= 0) textWidth = MIN_DIMENSION;

            // Padding is (int)(8 * density) per side, truncated before doubling. At density 2.75
            // that is 22 px, so width = ceil(textWidth + 44), never under MIN_DIMENSION.
            int width = Math.max(MIN_DIMENSION, (int) Math.ceil(textWidth + (int) (8 * density) * 2));
            int height = Math.max(MIN_DIMENSION, (int) Math.ceil(textHeight + verticalPadding * 2));

            return new Point(width, height);
        } catch (Exception e) {
            // A measuring failure yields the minimum square rather than null.
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
    }

    /**
     * Creates a fallback bitmap when the main bitmap creation fails.
     *
     * @return A minimal bitmap to avoid complete failure
     */
    private static Bitmap createFallbackBitmap() {
        try {
            // A transparent MIN_DIMENSION x 20 bitmap tagged at MDPI, so callers get something
            // drawable instead of null.
            Bitmap bitmap = Bitmap.createBitmap(MIN_DIMENSION, 20,
                    Bitmap.Config.ARGB_8888);
            bitmap.setDensity(MDPI);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            // The last resort is a 1 x 1 bitmap, so null comes back only if this allocation also
            // throws.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Creates and draws the final bitmap with the provided paint, text, dimensions.
     *
     * @param paint       The paint object used to draw text
     * @param text        The text to draw
     * @param dimensions  The dimensions for the bitmap
     * @param densityDpi  The density DPI for the bitmap
     * @return The created bitmap or null if creation fails
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDpi) {
        // Bad arguments and failures return null here, not the fallback bitmap.
        if (paint == null || text == null || dimensions == null ||
                dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        if (densityDpi <= 0) densityDpi = MDPI;

        try {
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Paint.FontMetrics reports ascent as negative and descent as positive, hence the abs.
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);

            if (textHeight <= 0) {
                textHeight = dimensions.y * 0.7f;
            }

            // Centres the ascent-to-descent box vertically. With height 100, ascent -30 and
            // descent 8, the baseline is (100 + 38) / 2 - 8 = 61.
            float yPosition = (dimensions.y > 0) ?
                    (dimensions.y + textHeight) / 2 - fontMetrics.descent :
                    textHeight / 2;

            float textWidth = paint.measureText(text);
            // Text wider than the bitmap starts at x = 0 and runs past the right edge instead of
            // being shifted left.
            float xPosition = (dimensions.x > textWidth && dimensions.x > 0) ?
                    (dimensions.x - textWidth) / 2 : 0;

            xPosition = Math.max(0, xPosition);
            yPosition = (yPosition < 0) ? dimensions.y * 0.7f : yPosition;

            canvas.drawText(text, xPosition, yPosition, paint);

            // Tags the bitmap with the display's densityDpi so it counts as already at screen
            // density.
            bitmap.setDensity(densityDpi);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a bitmap with text in multiple colors.
     *
     * @param context    The application context
     * @param texts      Array of text segments to render
     * @param colors     Array of color IDs for each text segment
     * @param textSize   The base text size
     * @param fontIndex  The font style index
     * @param isBold     Whether the text should be bold
     * @return A bitmap containing the multi-colored text, or null if creation fails
     */
    public static Bitmap createMultiColorTextBitmap(Context context, String[] texts, int[] colors,
                                                    float textSize, int fontIndex, boolean isBold) {
        // Every text needs its own color. Mismatched lengths return null, unlike the multi-font
        // paths, which reuse the last entry.
        if (context == null || texts == null || colors == null || texts.length != colors.length) {
            return null;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (density <= 0) density = DEFAULT_DENSITY;

        int densityDpi = metrics.densityDpi;
        if (densityDpi <= 0) densityDpi = MDPI;

        int screenWidth = (int) (metrics.widthPixels / density);
        int screenHeight = (int) (metrics.heightPixels / density);
        boolean isLandscape = screenWidth > screenHeight;

        // Unlike getAdjustedTextSize, no MIN_TEXT_SIZE floor is applied here; only a non-positive
        // result is replaced.
        float adjustedTextSize = MiscUtils.product5(textSize, density, getDensityAdjustment(densityDpi),
                getScreenSizeAdjustment(screenWidth), isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);
        if (adjustedTextSize <= 0) adjustedTextSize = DEFAULT_TEXT_SIZE * density;

        Paint[] paints = new Paint[texts.length];
        float totalWidth = 0f;
        float maxTextHeight = 0f;

        for (int i = 0; i < texts.length; i++) {
            // All paints share one size and font; only the color differs per segment.
            paints[i] = initializePaint(context, adjustedTextSize, fontIndex, colors[i], isBold);
            if (paints[i] != null) {
                totalWidth += paints[i].measureText(texts[i]);
                Paint.FontMetrics fontMetrics = paints[i].getFontMetrics();
                maxTextHeight = Math.max(maxTextHeight,
                        Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));
            }
        }

        int horizontalPadding = (int) (8 * density);
        int verticalPadding = (int) (12 * density);

        int width = Math.max(MIN_DIMENSION, (int) Math.ceil(totalWidth + horizontalPadding * 2));
        int height = Math.max(MIN_DIMENSION, (int) Math.ceil(maxTextHeight + verticalPadding * 2));

        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Segments start at the left padding rather than being centred. A bitmap raised to
            // MIN_DIMENSION leaves the extra space on the right.
            float xPos = horizontalPadding;
            for (int i = 0; i < texts.length; i++) {
                if (paints[i] != null) {
                    Paint.FontMetrics fontMetrics = paints[i].getFontMetrics();
                    // Same centring formula as createFinalBitmap. Every paint has the same size
                    // and font, so all segments land on one baseline.
                    float yPos = (height + Math.abs(fontMetrics.ascent) +
                            Math.abs(fontMetrics.descent)) / 2 - fontMetrics.descent;
                    canvas.drawText(texts[i], xPos, yPos, paints[i]);
                    xPos += paints[i].measureText(texts[i]);
                }
            }

            bitmap.setDensity(densityDpi);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating multi-color bitmap", e);
            return null;
        }
    }

    /**
     * Creates a bitmap with each word of the text in its own font and color.
     *
     * @param context        The application context
     * @param text           The text to render
     * @param textSize       The base text size
     * @param fontIndices    Array of font indices for the words
     * @param colors         Array of color indices for the words
     * @param isBold         Whether the text should be bold
     * @return A bitmap containing the multi-font text, or null if the context is null
     */
    public static Bitmap createMultiFontTextBitmap(Context context, String text, float textSize,
                                                   int[] fontIndices, int[] colors, boolean isBold) {
        // No per-word scales, so every word is drawn at the base size.
        return createMultiFontTextBitmap(context, text, textSize, fontIndices, colors, null, isBold);
    }

    /**
     * Creates a bitmap with each word of the text in its own font, color and relative size.
     *
     * @param context        The application context
     * @param text           The text to render
     * @param textSize       The base text size
     * @param fontIndices    Array of font indices for the words
     * @param colorIndices   Array of color indices for the words
     * @param perWordScales  Optional relative size for each word
     * @param isBold         Whether the text should be bold
     * @return A bitmap containing the multi-colored and multi-font text
     */
    public static Bitmap createMultiFontTextBitmap(Context context, String text, float textSize,
                                                   int[] fontIndices, int[] colorIndices,
                                                   float[] perWordScales, boolean isBold) {
        // Only a null context returns null; later failures return the fallback bitmap.
        if (context == null) return null;

        // Null or blank text becomes one empty word. Its zero width is later replaced by
        // MIN_DIMENSION, so the bitmap holds only blank space.
        if (text == null || text.trim().isEmpty()) text = " ";
        // A non-positive size falls back to DEFAULT_TEXT_SIZE before density scaling.
        if (textSize <= 0) textSize = DEFAULT_TEXT_SIZE;

        // Split text into words on whitespace.  Each word gets its own color
        // and font.  Falls back to a single space if empty text.
        String[] texts = text.trim().split("\\s+");
        if (texts.length == 0) texts = new String[]{" "};

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;
            if (density <= 0) density = DEFAULT_DENSITY;

            int densityDpi = metrics.densityDpi;
            if (densityDpi <= 0) densityDpi = MDPI;

            // The base size is already in pixels and floored at MIN_TEXT_SIZE. Per-word scales are
            // applied after that floor, so a 0.5 scale on an 8 px base draws at 4 px.
            float baseSize = getAdjustedTextSize(context, textSize);

            // Build one paint per word.
            Paint[] paints = new Paint[texts.length];
            for (int i = 0; i < texts.length; i++) {
                // perWordScales gives each word a size relative to the base size.
                // When absent every word is 1.0x.
                float scale  = pickFloat(perWordScales, i, 1.0f);
                // A missing, zero or negative scale keeps the word at 1.0x the base size.
                float sizePx = scale > 0 ? baseSize * scale : baseSize;
                if (sizePx <= 0) sizePx = baseSize;
                // Index arrays shorter than the word count reuse their last entry. A null or empty
                // array gives font 1 and color 17 to every word.
                paints[i] = initializePaint(context, sizePx, pickInt(fontIndices, i, 1),
                        pickInt(colorIndices, i, 17), isBold);
            }

            // Measure total width and max height so the canvas is right-sized.
            float[] wordWidths = new float[texts.length];
            float[] spaceWidths = new float[texts.length];
            float maxAsc = 0f, maxDesc = 0f, totalW = 0f;
            for (int i = 0; i < texts.length; i++) {
                if (paints[i] == null) continue;
                wordWidths[i]  = paints[i].measureText(texts[i]);
                totalW        += wordWidths[i];
                // The last word gets no trailing space. The row width is all word widths plus n -
                // 1 spaces, each space measured in its own word's paint.
                if (i < texts.length - 1) {
                    spaceWidths[i] = paints[i].measureText(" ");
                    totalW        += spaceWidths[i];
                }
                Paint.FontMetrics fm = paints[i].getFontMetrics();
                // Ascent and descent are tracked separately so words of different sizes share one
                // baseline. The row height is the tallest ascent plus the deepest descent, which
                // may come from two different words.
                maxAsc  = Math.max(maxAsc,  Math.abs(fm.ascent));
                maxDesc = Math.max(maxDesc, Math.abs(fm.descent));
            }
            float maxHeight = maxAsc + maxDesc;
            if (totalW     <= 0) totalW     = MIN_DIMENSION;
            if (maxHeight  <= 0) maxHeight  = MIN_DIMENSION;

            int horizontalPadding = (int)(8 * density);
            int verticalPadding   = (int)(12 * density);
            int width  = Math.max(MIN_DIMENSION, (int)Math.ceil(totalW    + horizontalPadding * 2));
            int height = Math.max(MIN_DIMENSION, (int)Math.ceil(maxHeight + verticalPadding   * 2));

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Centre vertically against the tallest word.
            float baseline = (height + maxHeight) / 2 - maxDesc;
            if (baseline <= 0) baseline = height * 0.7f;

            // Centre the row of words horizontally.
            float xPos = (width - totalW) / 2;
            if (xPos < 0) xPos = 0;

            for (int i = 0; i < texts.length; i++) {
                if (paints[i] == null) continue;
                canvas.drawText(texts[i], xPos, baseline, paints[i]);
                // Advances by the same widths used for sizing, so the drawn row matches totalW. A
                // null paint leaves its word out with no gap.
                xPos += wordWidths[i] + spaceWidths[i];
            }

            bitmap.setDensity(densityDpi);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating multi-font text bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Renders the given segments, each in its own font and color, into one bitmap.
     * Space-separated segments go through the word-based path; otherwise the
     * segments are drawn directly next to each other.
     */
    public static Bitmap createMultiFontTextBitmap(Context context, String[] texts, float textSize,
                                                       int[] fontIndices, int[] colorIndices,
                                                       boolean isBold, boolean isUpperCase) {
        // A null or empty array returns null; null entries render as empty text.
        if (context == null || texts == null || texts.length == 0) return null;

        // Build a flat string with the right separator.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            String word = texts[i] == null ? "" : texts[i];
            sb.append(word);
            if (i < texts.length - 1) {
                sb.append(isUpperCase ? " " : "\u200A"); // hair-space when joined
            }
        }
        // With isUpperCase the segments are joined with spaces and then re-split on whitespace.
        // Indexes in fontIndices and colorIndices therefore follow the resulting words, not the
        // array slots. For {"A", "", "B"} the joined "A  B" splits into two words, so index 1
        // styles "B".
        if (isUpperCase) {
            return createMultiFontTextBitmap(context, sb.toString(), textSize,
                    fontIndices, colorIndices, null, isBold);
        }
        // Without isUpperCase the array slots are drawn as given and sit flush against each other,
        // so index i always styles texts[i].
        return drawSegments(context, texts, textSize, fontIndices, colorIndices, isBold);
    }

    /** Renders an array of pre-split word strings as adjacent drawText calls. */
    private static Bitmap drawSegments(Context context, String[] texts, float textSize,
                                       int[] fontIndices, int[] colorIndices, boolean isBold) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;
            if (density <= 0) density = DEFAULT_DENSITY;
            int densityDpi = metrics.densityDpi;
            if (densityDpi <= 0) densityDpi = MDPI;

            // All segments share one adjusted size; only font and color vary.
            float adjustedSize = getAdjustedTextSize(context, textSize);
            Paint[] paints = new Paint[texts.length];
            float totalWidth = 0, maxAsc = 0, maxDesc = 0;
            for (int i = 0; i < texts.length; i++) {
                paints[i] = initializePaint(context, adjustedSize, pickInt(fontIndices, i, 1),
                        pickInt(colorIndices, i, 17), isBold);
                if (paints[i] == null) continue;
                totalWidth += paints[i].measureText(texts[i] == null ? "" : texts[i]);
                Paint.FontMetrics fm = paints[i].getFontMetrics();
                maxAsc  = Math.max(maxAsc,  Math.abs(fm.ascent));
                maxDesc = Math.max(maxDesc, Math.abs(fm.descent));
            }
            float maxHeight = maxAsc + maxDesc;
            if (totalWidth <= 0) totalWidth = MIN_DIMENSION;
            if (maxHeight  <= 0) maxHeight  = MIN_DIMENSION;

            int hPad = (int)(8 * density), vPad = (int)(12 * density);
            int width  = Math.max(MIN_DIMENSION, (int)Math.ceil(totalWidth + hPad * 2));
            int height = Math.max(MIN_DIMENSION, (int)Math.ceil(maxHeight  + vPad * 2));

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            float baseline = (height + maxHeight) / 2 - maxDesc;
            // Null or empty segments add zero width, so their neighbours close up.
            float xPos = (width - totalWidth) / 2;
            if (xPos < 0) xPos = 0;

            for (int i = 0; i < texts.length; i++) {
                if (paints[i] == null) continue;
                String w = texts[i] == null ? "" : texts[i];
                canvas.drawText(w, xPos, baseline, paints[i]);
                xPos += paints[i].measureText(w);
            }
            bitmap.setDensity(densityDpi);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating segment bitmap", e);
            return createFallbackBitmap();
        }
    }

    /** Returns float arr[i] or arr[last] or fallback if arr is null/empty. */
    private static float pickFloat(float[] arr, int i, float fallback) {
        if (arr == null || arr.length == 0) return fallback;
        // Example: arr {3, 5} returns 3 for i = 0 and 5 for every i of 1 or more.
        return i < arr.length ? arr[i] : arr[arr.length - 1];
    }

    /** Returns arr[i] or arr[last] when i is out of range, or fallback when arr is null/empty. */
    private static int pickInt(int[] arr, int i, int fallback) {
        if (arr == null || arr.length == 0) return fallback;
        // Same rule as pickFloat: out-of-range indexes reuse the last entry.
        return i < arr.length ? arr[i] : arr[arr.length - 1];
    }

    /** Returns a density-scaled, clamped text size for the given context. */
    private static float getAdjustedTextSize(Context context, float textSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (density <= 0) density = DEFAULT_DENSITY;
        int densityDpi = metrics.densityDpi;
        if (densityDpi <= 0) densityDpi = MDPI;
        int screenWidth  = (int)(metrics.widthPixels  / density);
        int screenHeight = (int)(metrics.heightPixels / density);
        // A zero pixel size would give 0 dp, so NORMAL_SCREEN is used instead, which selects the
        // 0.95x band.
        if (screenWidth  <= 0) screenWidth  = NORMAL_SCREEN;
        if (screenHeight <= 0) screenHeight = NORMAL_SCREEN;
        // A square screen counts as portrait.
        boolean isLandscape = screenWidth > screenHeight;
        // Example: textSize 14, density 2.75, densityDpi 440 and a 1080 px wide portrait screen
        // (392 dp) give 14 * 2.75 * 1.1 * 0.95 * 1.0 ≈ 40.2 px.
        float adjusted = textSize * density * getDensityAdjustment(densityDpi)
                * getScreenSizeAdjustment(screenWidth)
                * (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);
        if (adjusted <= 0) adjusted = DEFAULT_TEXT_SIZE * density;
        // The MIN_TEXT_SIZE floor applies to the final pixel size.
        return Math.max(adjusted, MIN_TEXT_SIZE);
    }

    /**
     * Creates a bitmap with a single color for widget rendering.
     *
     * @param context      The application context
     * @param text         The text to render
     * @param textSize     The base text size
     * @param fontIndex    The font style index
     * @param colorId      The text color
     * @param isBold       Whether the text should be bold
     * @return A bitmap containing the rendered text, or null if creation fails
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int fontIndex, int colorId, boolean isBold) {
        if (context == null) return null;

        // Blank text is drawn as a single space, unlike createTextBitmapDot, which rejects it.
        if (text == null || text.trim().isEmpty()) text = " ";
        if (textSize <= 0) textSize = DEFAULT_TEXT_SIZE;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (density <= 0) density = DEFAULT_DENSITY;
        int densityDpi = metrics.densityDpi;
        if (densityDpi <= 0) densityDpi = MDPI;

        int screenWidth = (int) (metrics.widthPixels / density);
        int screenHeight = (int) (metrics.heightPixels / density);
        // A zero pixel size would give 0 dp, so NORMAL_SCREEN is used before choosing the
        // screen-size factor.
        if (screenWidth <= 0) screenWidth = NORMAL_SCREEN;
        if (screenHeight <= 0) screenHeight = NORMAL_SCREEN;

        boolean isLandscape = screenWidth > screenHeight;

        float adjustedTextSize = MiscUtils.product5(textSize, density, getDensityAdjustment(densityDpi),
                getScreenSizeAdjustment(screenWidth), isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);
        // No MIN_TEXT_SIZE floor here. A non-positive product becomes DEFAULT_TEXT_SIZE * density
        // px, e.g. 38.5 px at density 2.75.
        if (adjustedTextSize <= 0) adjustedTextSize = DEFAULT_TEXT_SIZE * density;

        Paint paint = initializePaint(context, adjustedTextSize, fontIndex, colorId, isBold);
        if (paint == null) return null;

        Point dimensions = calculateTextDimensions(paint, text, density);
        if (dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        // Failures inside createFinalBitmap reach the caller as null.
        return createFinalBitmap(paint, text, dimensions, densityDpi);
    }

    /**
     * Creates a text bitmap, cutting text longer than 19 characters and appending "....".
     *
     * @param context     The application context
     * @param text        The text to render
     * @param textSize    The base text size
     * @param fontIndex   The font style index
     * @param colorId     The text color
     * @param isBold      Whether the text should be bold
     * @return A bitmap containing the modified text, or a fallback bitmap if creation fails
     */
    public static Bitmap createTextBitmapDot(Context context, String text, float textSize,
                                             int fontIndex, int colorId, boolean isBold) {
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // textSize is floored at MIN_TEXT_SIZE before scaling, and the scaled result is floored
        // again.
        if (textSize < MIN_TEXT_SIZE) textSize = MIN_TEXT_SIZE;
        String displayText = text;

        try {
            int maxLength = 19;
            if (displayText.length() > maxLength) {
                // Example: a 25-character name keeps its first 19 characters plus "....", 23
                // characters in all. Text of 19 or fewer characters passes unchanged.
                displayText = displayText.substring(0, maxLength) + "....";
            }

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Densities below 1.0 are raised to 1.0 here, so low-density screens are not shrunk by
            // density.
            float density = Math.max(metrics.density, DEFAULT_DENSITY);
            int densityDpi = metrics.densityDpi;

            int screenWidth = (int) (metrics.widthPixels / density);
            int screenHeight = (int) (metrics.heightPixels / density);
            boolean isLandscape = screenWidth > screenHeight;

            float adjustedTextSize = MiscUtils.product5(textSize, density, getDensityAdjustment(densityDpi),
                    getScreenSizeAdjustment(screenWidth), isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);
            adjustedTextSize = Math.max(adjustedTextSize, MIN_TEXT_SIZE);

            Paint paint = initializePaint(context, adjustedTextSize, fontIndex, colorId, isBold);

            Point dimensions = calculateTextDimensions(paint, displayText, density);
            return createFinalBitmap(paint, displayText, dimensions, densityDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Calculates text size adjustment based on screen density.
     *
     * @param density The screen density DPI
     * @return Adjustment multiplier for text size
     */
    private static float getDensityAdjustment(int density) {
        // Upper bounds are inclusive on densityDpi. 440 dpi falls in the XXHDPI band (1.1x) and
        // 560 dpi above it (1.2x); XHDPI and XXHDPI share 1.1x.
        if (density <= LDPI) {
            return 0.75f;      // Scale down significantly for low-density screens
        } else if (density <= MDPI) {
            return 0.8f;
        } else if (density <= HDPI) {
            return 0.9f;
        } else if (density <= XHDPI) {
            return 1.1f;
        } else if (density <= XXHDPI) {
            return 1.1f;
        } else {
            return 1.2f;
        }
    }

    /**
     * Calculates text size adjustment based on screen width.
     *
     * @param screenWidth The screen width in dp
     * @return Adjustment multiplier for text size
     */
    private static float getScreenSizeAdjustment(int screenWidth) {
        // Width is in dp with inclusive bounds: 392 dp gives 0.95x, 600 dp 1.0x, 872 dp 1.1x.
        if (screenWidth <= SMALL_SCREEN) {
            return 0.85f;      // Scale down for small screens
        } else if (screenWidth <= NORMAL_SCREEN) {
            return 0.95f;
        } else if (screenWidth <= LARGE_SCREEN) {
            return 1.0f;
        } else {
            return 1.1f;
        }
    }

    /**
     * Initializes a Paint object with specified text properties.
     *
     * @param context     The application context
     * @param textSize    The text size
     * @param fontIndex   The font style index
     * @param colorId     The text color
     * @param isBold      Whether the text should be bold
     * @return The configured Paint object, or null if initialization fails
     */
    private static Paint initializePaint(Context context, float textSize, int fontIndex,
                                         int colorId, boolean isBold) {
        // Callers skip a null paint, so a non-positive size drops that text instead of throwing.
        if (context == null || textSize <= 0) {
            return null;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        if (isBold) {
            // Fake bold is added on top of whatever typeface setPaintTypeface picks, including
            // fonts that are already bold.
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setLinearText(true);

        setPaintColor(context, paint, colorId);

        setPaintTypeface(context, paint, fontIndex);

        return paint;
    }

    /**
     * Sets the text color for a Paint object based on the provided color index.
     *
     * @param context     The application context
     * @param paint       The Paint object to configure
     * @param colorId     The color index selecting a color resource or a preference color
     */
    private static void setPaintColor(Context context, Paint paint, int colorId) {
        if (context == null || paint == null) return;

        try {

            // Check dark mode
            int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkMode = uiMode == Configuration.UI_MODE_NIGHT_YES;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            boolean material_you= prefs.getBoolean("material_you", false);

            // The defaults apply when these keys were never written.
            int iconColorInt = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
            int bgColorInt = prefs.getInt(PREF_WIDGET_BG_COLOR, DEFAULT_BG_COLOR);

            // Alpha is forced to 255, so a translucent stored color still draws fully opaque.
            int iconColor = Color.argb(255, Color.red(iconColorInt), Color.green(iconColorInt), Color.blue(iconColorInt));
            int bgColor = Color.argb(255, Color.red(bgColorInt), Color.green(bgColorInt), Color.blue(bgColorInt));

            int resColorId;

            switch (colorId) {

                case 0: {
                    // Only indexes 0, 1 and 4 depend on the material_you setting, and only 0 and 1
                    // on dark mode.
                    if (material_you) {
                        resColorId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        resColorId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    }
                    break;
                }

                case 1: {
                    if (material_you) {
                        resColorId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    } else {
                        resColorId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    }
                    break;
                }

                case 2:
                    resColorId = R.color.bgOn;
                    break;

                case 3:
                    resColorId = R.color.bg;
                    break;

                case 4:
                    if (material_you) {
                        resColorId = R.color.bg;
                    } else {
                        resColorId = R.color.bg_color_inverse_light;
                    }
                    break;

                case 5:
                    resColorId = R.color.font;
                    break;

                case 6:
                    resColorId = R.color.bgIcon;
                    break;

                case 7:
                    resColorId = R.color.font2;
                    break;

                case 8:
                    resColorId = R.color.font3;
                    break;

                case 9:
                    resColorId = R.color.buttonIcons;
                    break;

                case 10:
                    resColorId = R.color.buttonIcons2;
                    break;

                case 11:
                    resColorId = R.color.fontFixed;
                    break;

                case 12:
                    resColorId = R.color.button;
                    break;

                case 13:
                    resColorId = R.color.button2;
                    break;

                case 14:
                    resColorId = R.color.minute;
                    break;

                case 15:
                    resColorId = R.color.fixa;
                    break;

                case 16:
                    resColorId = R.color.black;
                    break;

                case 17:
                    resColorId = R.color.white;
                    break;

                case 18:
                    resColorId = R.color.white65;
                    break;

                case 19:
                    resColorId = R.color.white50;
                    break;

                case 20:
                    resColorId = R.color.Blue;
                    break;

                case 21:
                    resColorId = R.color.DarkBlue;
                    break;

                case 22:
                    resColorId = R.color.Pink;
                    break;

                case 23:
                    resColorId = R.color.Purple;
                    break;

                case 24:
                    resColorId = R.color.Red;
                    break;

                case 25:
                    resColorId = R.color.Orange;
                    break;

                case 26:
                    resColorId = R.color.Yellow;
                    break;

                case 27:
                    resColorId = R.color.Green;
                    break;

                case 28:
                    resColorId = R.color.Teal;
                    break;

                case 29:
                    resColorId = R.color.white25;
                    break;

                case 30:
                    // Preference colors skip the resource lookup and return early.
                    paint.setColor(iconColor);
                    return;

                case 31:
                    paint.setColor(bgColor);
                    return;

                case 32:
                    resColorId = R.color.white30;
                    break;

                case 33:
                    resColorId = R.color.white20;
                    break;

                case 34:
                    resColorId = R.color.white35;
                    break;

                default:
                    // Unknown indexes fall back to the light variant, even in dark mode.
                    resColorId = R.color.bg_color_2_light;
                    break;
            }

            int colorInt = context.getColor(resColorId);
            paint.setColor(colorInt);

        } catch (Exception e) {
            // Any lookup failure, such as a missing color resource, leaves the text black.
            paint.setColor(Color.BLACK);
        }
    }

    /**
     * Sets the typeface for a Paint object based on the provided font index.
     *
     * @param context   The application context
     * @param paint     The Paint object to configure
     * @param fontIndex The font style index (e.g., 0 for bold, 1 for medium)
     */
    private static void setPaintTypeface(Context context, Paint paint, int fontIndex) {
        if (context == null || paint == null) return;

        try {
            String fontPath;
            // Paths are used as written, spaces and case included. Indexes 7 and 13 share a file,
            // as do 48 and 58, and unknown indexes get the same font as index 1.
            switch (fontIndex) {
                case 1:
                    fontPath = "fonts/poppins_medium.ttf";
                    break;
                case 0:
                    fontPath = "fonts/popins_bold.ttf";
                    break;
                case 2:
                    fontPath = "fonts/popins_thin.ttf";
                    break;
                case 5:
                    fontPath = "fonts/poppins_regular.ttf";
                    break;
                case 3:
                    fontPath = "fonts/poppins_extra_light.ttf";
                    break;
                case 4:
                    fontPath = "fonts/nothing_5_7.ttf";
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
                    fontPath = "fonts/robot_reg.ttf";
                    break;
                case 14:
                    fontPath = "fonts/layer_2.ttf";
                    break;
                case 15:
                    fontPath = "fonts/product_med.ttf";
                    break;
                case 16:
                    fontPath = "fonts/prod_sans_reg.ttf";
                    break;
                case 17:
                    fontPath = "fonts/e1.ttf";
                    break;
                case 18:
                    fontPath = "fonts/e2.ttf";
                    break;
                case 19:
                    fontPath = "fonts/d1.ttf";
                    break;
                case 20:
                    fontPath = "fonts/d2.ttf";
                    break;
                case 21:
                    fontPath = "fonts/g1.ttf";
                    break;
                case 22:
                    fontPath = "fonts/kingdom.ttf";
                    break;
                case 23:
                    fontPath = "fonts/product_sans_bold.ttf";
                    break;
                case 24:
                    fontPath = "fonts/product_sans_thin.ttf";
                    break;
                case 25:
                    fontPath = "fonts/h1.ttf";
                    break;
                case 26:
                    fontPath = "fonts/c1.ttf";
                    break;
                case 27:
                    fontPath = "fonts/joker.otf";
                    break;
                case 28:
                    fontPath = "fonts/modak.ttf";
                    break;
                case 29:
                    fontPath = "fonts/rotation.ttf";
                    break;
                case 30:
                    fontPath = "fonts/Dealyo.ttf";
                    break;
                case 31:
                    fontPath = "fonts/MrsSheppards-Regular.ttf";
                    break;
                case 32:
                    fontPath = "fonts/k1.ttf";
                    break;
                case 33:
                    fontPath = "fonts/j1.ttf";
                    break;
                case 34:
                    fontPath = "fonts/bebas__.ttf";
                    break;
                case 35:
                    fontPath = "fonts/caramel and vanilla.ttf";
                    break;
                case 36:
                    fontPath = "fonts/cliquelly.ttf";
                    break;
                case 37:
                    fontPath = "fonts/Muthiara demo version.otf";
                    break;
                case 38:
                    fontPath = "fonts/phantomstormhalf.ttf";
                    break;
                case 39:
                    fontPath = "fonts/cq mono.otf";
                    break;
                case 40:
                    fontPath = "fonts/I1.ttf";
                    break;
                case 41:
                    fontPath = "fonts/i2.ttf";
                    break;
                case 42:
                    fontPath = "fonts/glass houses.ttf";
                    break;
                case 43:
                    fontPath = "fonts/m1.ttf";
                    break;
                case 44:
                    fontPath = "fonts/ma1.ttf";
                    break;
                case 45:
                    fontPath = "fonts/clock-classic.ttf";
                    break;
                case 46:
                    fontPath = "fonts/new.ttf";
                    break;
                case 47:
                    fontPath = "fonts/productsans-black.ttf";
                    break;
                case 48:
                    fontPath = "fonts/Triester Sans.ttf";
                    break;
                case 49:
                    fontPath = "fonts/Triester Sans Outline.ttf";
                    break;
                case 50:
                    fontPath = "fonts/n2.ttf";
                    break;
                case 51:
                    fontPath = "fonts/n1.ttf";
                    break;
                case 52:
                    fontPath = "fonts/Montreau-Regular.ttf";
                    break;
                case 53:
                    fontPath = "fonts/P1.ttf";
                    break;
                case 54:
                    fontPath = "fonts/P2.ttf";
                    break;
                case 55:
                    fontPath = "fonts/O1.ttf";
                    break;
                case 56:
                    fontPath = "fonts/layer_1.ttf";
                    break;
                case 57:
                    fontPath = "fonts/that_appeal_free_demo.otf";
                    break;
                case 58:
                    fontPath = "fonts/Triester Sans.ttf";
                    break;
                case 59:
                    fontPath = "fonts/Q1.ttf";
                    break;
                case 60:
                    fontPath = "fonts/Q2.ttf";
                    break;
                case 61:
                    fontPath = "fonts/UltraSquared-outlines.otf";
                    break;
                case 62:
                    fontPath = "fonts/UltraSquared-Solid.otf";
                    break;
                case 63:
                    fontPath = "fonts/14_triester_sans.otf";
                    break;
                case 64:
                    fontPath = "fonts/samsungsharpsans-bold.otf";
                    break;
                case 65:
                    fontPath = "fonts/selma-medium.ttf";
                    break;
                case 66:
                    fontPath = "fonts/godplan.otf";
                    break;
                case 67:
                    fontPath = "fonts/samsungsharpsans-medium.otf";
                    break;
                case 68:
                    fontPath = "fonts/Renroza43.ttf";
                    break;
                case 69:
                    fontPath = "fonts/Font-Fabric-Heavy-Italic.otf";
                    break;
                case 70:
                    fontPath = "fonts/Renroza41.ttf";
                    break;
                case 71:
                    fontPath = "fonts/Kenney_Rocket_Square.ttf";
                    break;
                case 72:
                    fontPath = "fonts/pxll.ttf";
                    break;
                case 73:
                    fontPath = "fonts/BodoniModa_9pt-BoldItalic.ttf";
                    break;
                case 74:
                    fontPath = "fonts/LTEnergy-BoldItalic.ttf";
                    break;
                default:
                    fontPath = "fonts/poppins_medium.ttf";
                    break;
            }


            // A null typeface or any exception falls back to Typeface.DEFAULT, so a font problem
            // never fails the bitmap.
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
