/*
 * Renders strings into ARGB_8888 bitmaps, with the text size scaled from the display metrics. Each
 * public entry point reads density, density DPI and screen size in dp, and derives three
 * adjustment factors: getDensityAdjustment, getScreenSizeAdjustment and an orientation factor. It
 * passes these with the base size to MiscUtils.product5 to get a pixel size. initializePaint then
 * builds a Paint whose color comes from an index resolved by setPaintColor and whose typeface
 * comes from a font index mapped to an asset path. Single-line text goes through
 * calculateTextDimensions and createFinalBitmap, wrapped text goes through createMultiLineBitmap,
 * and colored segments are laid side by side on one line.
 */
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

import java.util.ArrayList;

import unnamed.MiscUtils;

/**
 * Stateless holder of static methods; nothing is cached here between calls, and preferences,
 * configuration and display metrics are read again on every call.
 */
public class TextBitmapCreatorML {
    /**
     * Lower bound used only by createTextBitmapDot, which applies it both to the incoming base
     * size and to the computed pixel size.
     */
    private static final float MIN_TEXT_SIZE = 8f;
    /**
     * Fallback base size when the caller passes a non-positive size; multiplied by density when
     * the computed pixel size is not positive, and used as a fallback line height for wrapped
     * text.
     */
    private static final float DEFAULT_TEXT_SIZE = 14f;
    /**
     * Pixel floor for every computed bitmap width and height, the placeholder size when text is
     * blank or has no measurable width, and the width of the fallback bitmap.
     */
    private static final int MIN_DIMENSION = 50;
    /**
     * Chosen whenever the width in dp exceeds the height in dp; portrait uses the neutral 1.0
     * factor below.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    // Alignment constants
    public static final int ALIGN_CENTER = 0;
    /**
     * Only createMultiLineBitmap consults alignment, and any value other than ALIGN_LEFT or
     * ALIGN_RIGHT is treated as ALIGN_CENTER; single-line bitmaps are always centered.
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    // Screen density constants
    private static final int LDPI = 120;
    /**
     * Upper bounds of the bands used by getDensityAdjustment; MDPI is also substituted wherever a
     * densityDpi of zero or less reaches the code.
     */
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen size constants (in dp)
    private static final int SMALL_SCREEN = 320;
    /**
     * Upper bounds in dp for getScreenSizeAdjustment; NORMAL_SCREEN is also the fallback width and
     * height in createTextBitmap when the dp size comes out as zero.
     */
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // Default values
    private static final float DEFAULT_DENSITY = 1.0f;
    /**
     * Preference keys read by setPaintColor for color indices 30 and 31.
     */
    private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
    private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";
    /**
     * Used when those preferences are absent; their alpha is discarded later anyway, because
     * setPaintColor rebuilds both colors as fully opaque.
     */
    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");

    /**
     * Creates a text bitmap for text with MULTIPLE COLORS
     * @param context The context to use for resources and configuration
     * @param texts Array of text strings
     * @param colors Array of color constants (must match the number of texts)
     * @param textSize The desired base text size
     * @param fontIndex The index of the font to use
     * @param isBold Whether the text should be bold
     * @return A Bitmap containing the multi-colored text, or null if creation failed
     */
    public static Bitmap createMultiColorTextBitmap(Context context,
                                                    String[] texts,
                                                    int[] colors,
                                                    float textSize,
                                                    int fontIndex,
                                                    boolean isBold) {
        // Each text needs a matching color index at the same position, so arrays of different
        // lengths give null rather than an index error; two empty arrays pass and end with a blank
        // 50 by 50 bitmap.
        if (context == null || texts == null || colors == null || texts.length != colors.length) {
            return null;
        }

        // 1. CALCULATE SCALING
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Non-positive density falls back to 1.0 and DPI falls back to 160, so the divisions and
        // band lookups below always get positive input.
        final float density = displayMetrics.density > 0 ? displayMetrics.density : DEFAULT_DENSITY;
        final int densityDpi = displayMetrics.densityDpi > 0 ? displayMetrics.densityDpi : MDPI;
        // Dp sizes are pixel sizes divided by density and then truncated; for example, 1080 px at
        // density 2.75 gives 392 dp wide, which selects the 0.95 screen factor.
        final int widthDp = (int) (displayMetrics.widthPixels / density);
        final int heightDp = (int) (displayMetrics.heightPixels / density);

        // Example: 440 dpi falls in the band up to 480 and gives 1.1, and a 392 by 800 dp portrait
        // screen adds 0.95 and 1.0, so the factors handed on are textSize, 2.75, 1.1, 0.95 and
        // 1.0.
        final float densityAdjustment = getDensityAdjustment(densityDpi);
        final float screenSizeAdjustment = getScreenSizeAdjustment(widthDp);
        final boolean isLandscape = widthDp > heightDp;
        final float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        // When MiscUtils.product5 returns zero or less, the size becomes 14 times density, for
        // example 38.5 px at density 2.75.
        final float sizeInPixels = MiscUtils.product5(textSize, density, densityAdjustment, screenSizeAdjustment, orientationAdjustment);
        final float finalSize = sizeInPixels > 0 ? sizeInPixels : DEFAULT_TEXT_SIZE * density;

        // 2. MEASURE TOTAL TEXT
        Paint[] paints = new Paint[texts.length];
        // Segments share one line, so widths add up while the height keeps only the tallest ascent
        // plus descent; a paint that comes back null adds nothing here and is skipped again when
        // drawing.
        float totalWidth = 0;
        float combinedMaxHeight = 0;

        for (int i = 0; i < texts.length; i++) {
            // colors[i] is a color index that setPaintColor interprets, not an ARGB value; size,
            // font and bold are shared, so segments differ only in color.
            paints[i] = initializePaint(context, finalSize, fontIndex, colors[i], isBold);
            if (paints[i] != null) {
                totalWidth += paints[i].measureText(texts[i]);
                Paint.FontMetrics metrics = paints[i].getFontMetrics();
                float height = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
                if (height > combinedMaxHeight) combinedMaxHeight = height;
            }
        }

        // 3. CALCULATE BITMAP DIMENSIONS
        final int horizontalPadding = (int) (8 * density);
        final int verticalPadding = (int) (12 * density);
        // Padding is 8 dp on each side horizontally and 12 dp above and below, truncated to whole
        // pixels; at density 2.75 that is 22 and 33 px, so 300 px of text gives ceil(344) = 344 px
        // of width.
        final int bitmapWidth = Math.max(MIN_DIMENSION, (int) Math.ceil(totalWidth + (horizontalPadding * 2)));
        final int bitmapHeight = Math.max(MIN_DIMENSION, (int) Math.ceil(combinedMaxHeight + (verticalPadding * 2)));

        // 4. DRAW - segments one after another, each vertically centered
        try {
            // Any exception from allocation or drawing is logged and turns into a null result.
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Start at the left padding
            float xPos = horizontalPadding;

            // Draw each text segment at its correct position
            for (int i = 0; i < texts.length; i++) {
                // xPos advances only after a segment is drawn, so a segment with a null paint
                // leaves no gap.
                if (paints[i] != null) {
                    // Calculate baseline for this specific text
                    Paint.FontMetrics metrics = paints[i].getFontMetrics();
                    float textHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
                    // The segment's ascent-to-descent box is centered vertically: with a height of
                    // 100, ascent -30 and descent 8, the box is 38 tall and y = 138 / 2 - 8 = 61,
                    // so the box spans 31 to 69.
                    float yPos = (bitmapHeight + textHeight) / 2 - metrics.descent;

                    // Draw at current X position
                    canvas.drawText(texts[i], xPos, yPos, paints[i]);

                    // Move to next text position (ADD the current text width)
                    xPos += paints[i].measureText(texts[i]);
                }
            }

            // Tagging with the display DPI lets the bitmap be drawn at its pixel size on this
            // screen rather than rescaled as if it were a 160 dpi image.
            bitmap.setDensity(densityDpi);
            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating multi-color bitmap", e);
            return null;
        }
    }

    /**
     * Creates multi-line bitmap - NO TRUNCATION, handles very long text properly
     */
    private static Bitmap createMultiLineBitmap(Paint paint, String[] lines,
                                                float density, int densityDpi, int alignment) {
        // Reached only from createTextBitmap when wrapping yields more than one line; density and
        // DPI that arrive as zero or less are reset before use.
        if (paint == null || lines == null || lines.length == 0) {
            return null;
        }

        if (density <= 0) density = DEFAULT_DENSITY;
        if (densityDpi <= 0) densityDpi = MDPI;

        try {
            // 1. Calculate bounds for all lines
            Rect[] lineBounds = new Rect[lines.length];
            float maxLineWidth = 0;
            float maxAscent = 0;
            float maxDescent = 0;

            // Null entries count as empty lines. The width is the largest advance width, while the
            // ascent and descent come from the ink bounds (top is negative above the baseline), so
            // the line height fits the glyphs actually present rather than the font's full extent.
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i] != null ? lines[i] : "";
                lineBounds[i] = new Rect();
                paint.getTextBounds(line, 0, line.length(), lineBounds[i]);

                float lineWidth = paint.measureText(line);
                if (lineWidth > maxLineWidth) maxLineWidth = lineWidth;

                if (-lineBounds[i].top > maxAscent) maxAscent = -lineBounds[i].top;
                if (lineBounds[i].bottom > maxDescent) maxDescent = lineBounds[i].bottom;
            }

            // 2. Get consistent font metrics
            Paint.FontMetrics fm = paint.getFontMetrics();
            // When no line has ink, for example when every line is blank, the ink bounds are empty
            // and the font's ascent and descent are used instead.
            if (maxAscent + maxDescent <= 0) {
                maxAscent = Math.abs(fm.ascent);
                maxDescent = Math.abs(fm.descent);
            }
            // Lines that measure zero wide get a 50 px placeholder width so that the bitmap still
            // has content width.
            if (maxLineWidth <= 0) maxLineWidth = MIN_DIMENSION;

            // 3. Calculate line spacing
            float lineHeight = maxAscent + maxDescent;
            if (lineHeight <= 0) lineHeight = DEFAULT_TEXT_SIZE * density;
            // The distance between baselines is 1.3 times the line height, so the visible gap
            // between lines is 0.3 of it; a 40 px line gives a 52 px pitch.
            float lineSpacing = lineHeight * 1.3f; // 30% extra spacing between lines

            // 4. Calculate bitmap dimensions
            int horizontalPadding = (int) (8 * density);
            int verticalPadding = (int) (12 * density);
            int bitmapWidth = Math.max(MIN_DIMENSION, (int) Math.ceil(maxLineWidth + (horizontalPadding * 2)));
            // One full line plus one pitch for each further line: three 40 px lines need 40 + 2 ×
            // 52 = 144 px before the 12 dp padding is added above and below.
            float totalHeight = lineHeight + (lines.length - 1) * lineSpacing;
            int bitmapHeight = Math.max(MIN_DIMENSION, (int) Math.ceil(totalHeight + (verticalPadding * 2)));

            // 5. Create bitmap
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // 6. Draw all lines with proper alignment
            float firstLineBaseline = verticalPadding + maxAscent;

            // The first baseline sits verticalPadding + maxAscent below the top edge, so the
            // tallest ink of line one starts at the padding; each later baseline is lineSpacing
            // lower.
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i] != null ? lines[i] : "";
                Rect bounds = lineBounds[i];

                // Calculate Y position for this line
                float yPos = firstLineBaseline + (i * lineSpacing);

                // Calculate X position based on alignment
                float xPos;
                // Alignment uses each line's own advance width, measured again here, against the
                // bitmap width that the widest line set.
                float lineWidth = paint.measureText(line);

                switch (alignment) {
                    case ALIGN_LEFT:
                        xPos = horizontalPadding; // Left aligned
                        break;
                    case ALIGN_RIGHT:
                        // Right edges line up at the padding: in a 300 px bitmap with 22 px
                        // padding, a 150 px line starts at 300 - 22 - 150 = 128.
                        xPos = bitmapWidth - horizontalPadding - lineWidth; // Right aligned
                        break;
                    case ALIGN_CENTER:
                    default:
                        // Centering ignores padding: a 150 px line in a 300 px bitmap starts at
                        // 75, and the widest line naturally lands on the padding.
                        xPos = (bitmapWidth - lineWidth) / 2; // Center aligned
                        break;
                }

                // Keep glyphs that extend left of the origin inside the bitmap
                if (bounds != null && xPos < -bounds.left) {
                    xPos = -bounds.left;
                }

                // Ensure we don't start negative
                if (xPos < 0) xPos = 0;

                // The same paint draws every line, so all lines share size, color, font and letter
                // spacing.
                canvas.drawText(line, xPos, yPos, paint);
            }

            bitmap.setDensity(densityDpi);
            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating multi-line bitmap", e);
            return null;
        }
    }

    /**
     * Print text to bitmap with automatic text resizing
     *
     * @param context      The context to use for resources and configuration
     * @param text         The text to display
     * @param textSize     The desired base text size
     * @param fontIndex    The index of the font to use
     * @param textColorRes The color index for the text
     * @param isBold       Whether the text should be bold
     * @return A Bitmap containing the rendered text, or null if creation failed
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int fontIndex, int textColorRes, boolean isBold) {
        // Delegates with letter spacing 0; the chain then adds maxCharsPerLine 0, which means no
        // wrapping, and ALIGN_CENTER.
        return createTextBitmap(context, text, textSize, fontIndex, textColorRes, isBold, 0f);
    }

    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int fontIndex, int textColorRes, boolean isBold, float letterSpacing) {
        // maxCharsPerLine 0 makes wrapTextByLength return the whole trimmed text as one line, so
        // this path always yields a single-line bitmap.
        return createTextBitmap(context, text, textSize, fontIndex, textColorRes, isBold, letterSpacing, 0);
    }

    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int fontIndex, int textColorRes, boolean isBold,
                                          float letterSpacing, int maxCharsPerLine) {
        return createTextBitmap(context, text, textSize, fontIndex, textColorRes, isBold,
                letterSpacing, maxCharsPerLine, ALIGN_CENTER);
    }

    /**
     * Full form. letterSpacing goes straight to Paint.setLetterSpacing, and textColorRes is an
     * index resolved by setPaintColor rather than a resource id.
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int fontIndex, int textColorRes, boolean isBold,
                                          float letterSpacing, int maxCharsPerLine,
                                          int alignment) {
        if (context == null) {
            return null;
        }

        // Blank input becomes a single space, which wrapping trims back to an empty line; that
        // empty line gets 50 by 50 from calculateTextDimensions, so the result is a blank 50 by 50
        // bitmap rather than null.
        if (text == null || text.trim().isEmpty()) {
            text = " ";
        }

        // A zero or negative requested size is replaced by 14 before scaling.
        if (textSize <= 0) {
            textSize = DEFAULT_TEXT_SIZE;
        }

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float density = displayMetrics.density > 0 ? displayMetrics.density : DEFAULT_DENSITY;
        final int densityDpi = displayMetrics.densityDpi > 0 ? displayMetrics.densityDpi : MDPI;
        final int widthDp = (int) (displayMetrics.widthPixels / density);
        final int heightDp = (int)(displayMetrics.heightPixels / density);

        // A dp size of zero, possible when the pixel count is smaller than the density, falls back
        // to 480, which gives the 0.95 screen factor and portrait.
        final int safeWidth = widthDp > 0 ? widthDp : NORMAL_SCREEN;
        final int safeHeight = heightDp > 0 ? heightDp : NORMAL_SCREEN;
        final boolean isLandscape = safeWidth > safeHeight;

        final float densityAdjustment = getDensityAdjustment(densityDpi);
        final float screenSizeAdjustment = getScreenSizeAdjustment(safeWidth);
        final float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        final float calculatedPixels = MiscUtils.product5(textSize, density, densityAdjustment, screenSizeAdjustment, orientationAdjustment);
        final float sizeInPixels = calculatedPixels > 0 ? calculatedPixels : DEFAULT_TEXT_SIZE * density;

        // initializePaint returns null only for a null context or a non-positive size, and both
        // are excluded by this point; the check still turns that case into a null result.
        Paint textPaint = initializePaint(context, sizeInPixels, fontIndex, textColorRes, isBold, letterSpacing);
        if (textPaint == null) {
            return null;
        }

        // Split the text into lines at word boundaries
        String[] lines = wrapTextByLength(text, maxCharsPerLine);

        // If we have multiple lines, create a multi-line bitmap
        if (lines.length > 1) {
            return createMultiLineBitmap(textPaint, lines, density, densityDpi, alignment);
        } else if (lines.length == 1) {
            // The single line replaces the original text, so drawing uses the trimmed form without
            // leading or trailing spaces.
            text = lines[0];
        }

        // The bitmap size includes padding and is never below 50 px on either side, and
        // createFinalBitmap centers the text inside it.
        Point textDimensions = calculateTextDimensions(textPaint, text, density);

        if (textDimensions == null || textDimensions.x <= 0 || textDimensions.y <= 0) {
            return null;
        }

        return createFinalBitmap(textPaint, text, textDimensions, densityDpi);
    }

    /**
     * Print text to bitmap, cutting long text off with dots.
     *
     * @param context     The context to use
     * @param text        The text to process
     * @param textSize    The desired text size
     * @param fontId      The font ID
     * @param textColorId The text color ID
     * @param isBold      Whether the text should be bold
     * @return A Bitmap with the text (longer than 19 characters truncated and suffixed with "...."),
     *         or a blank fallback bitmap if the input is invalid or drawing fails
     */
    public static Bitmap createTextBitmapDot(Context context, String text, float textSize,
                                             int fontId, int textColorId, boolean isBold) {
        // Unlike createTextBitmap, invalid input gives a blank 50 by 20 bitmap instead of null, so
        // callers can always use the result.
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Keep at most 19 characters and append "...."
        boolean needsTruncation = text.length() > 19;
        // A 25-character string keeps its first 19 characters plus four dots, 23 in all; a string
        // of exactly 19 characters is kept whole.
        String finalText = needsTruncation ? text.substring(0, 19) + "...." : text;

        // Base sizes under 8 are raised to 8, and the scaled pixel size is floored at 8 px again
        // below.
        textSize = Math.max(textSize, 8.0f);

        try {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Density is floored at 1.0, so displays below 1.0 are sized as if they were 1.0,
            // unlike the other entry points, which only replace non-positive values.
            final float density = Math.max(displayMetrics.density, 1.0f);
            // The raw DPI is used here; zero falls into the lowest band, giving 0.75, and
            // createFinalBitmap substitutes 160 when it tags the bitmap.
            final int densityDpi = displayMetrics.densityDpi;
            final int widthPixels = displayMetrics.widthPixels;
            final int heightPixels = displayMetrics.heightPixels;

            final int widthDp = (int)(widthPixels / density);
            final int heightDp = (int)(heightPixels / density);
            final boolean isLandscape = widthDp > heightDp;

            final float densityAdjustment = getDensityAdjustment(densityDpi);
            final float screenSizeAdjustment = getScreenSizeAdjustment(widthDp);
            final float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

            final float sizeInPixels = MiscUtils.product5(textSize, density, densityAdjustment, screenSizeAdjustment, orientationAdjustment);
            final float finalTextSize = Math.max(sizeInPixels, MIN_TEXT_SIZE);

            // This path never wraps and uses no letter spacing, and text of any width stays on one
            // line.
            Paint textPaint = initializePaint(context, finalTextSize, fontId, textColorId, isBold);
            Point textDimensions = calculateTextDimensions(textPaint, finalText, density);

            // Exceptions thrown inside the try block, including those from measuring or drawing,
            // return the same blank fallback as invalid input.
            return createFinalBitmap(textPaint, finalText, textDimensions, densityDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * The bands are inclusive upper bounds: 120 or less gives 0.75, 160 gives 0.80, 240 gives
     * 0.90, 320 and 480 both give 1.1, and above 480 gives 1.2; for example, 420 dpi gives 1.1 and
     * 560 dpi gives 1.2.
     */
    private static float getDensityAdjustment(int densityDpi) {
        if (densityDpi <= LDPI) {
            return 0.75f;
        } else if (densityDpi <= MDPI) {
            return 0.80f;
        } else if (densityDpi <= HDPI) {
            return 0.90f;
        } else if (densityDpi <= XHDPI) {
            return 1.1f;
        } else if (densityDpi <= XXHDPI) {
            return 1.1f;
        } else {
            return 1.2f;
        }
    }

    /**
     * Width in dp is banded: 320 or less gives 0.85, up to 480 gives 0.95, up to 720 gives 1.0,
     * and anything wider gives 1.1; for example, a 411 dp phone gives 0.95 and an 800 dp tablet
     * gives 1.1.
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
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
     * Shorthand with zero letter spacing, used by the multi-color and dot-truncating paths.
     */
    private static Paint initializePaint(Context context, float textSize, int fontIndex, int colorResId, boolean isBold) {
        return initializePaint(context, textSize, fontIndex, colorResId, isBold, 0f);
    }

    private static Paint initializePaint(Context context, float textSize, int fontIndex,
                                         int colorResId, boolean isBold, float letterSpacing) {
        // A null return tells callers to give up or skip; with a valid size and context a Paint is
        // always returned, because both helpers below catch their own exceptions.
        if (context == null || textSize <= 0) {
            return null;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        // Bold is synthesized on whatever typeface the font index selects, rather than by
        // switching to a bold font file.
        paint.setFakeBoldText(isBold);
        paint.setLinearText(true);
        paint.setLetterSpacing(letterSpacing);

        // Color comes from a color index, and typeface from a font index mapped to an asset under
        // fonts/.
        setPaintColor(context, paint, colorResId);
        setPaintTypeface(context, paint, fontIndex);

        return paint;
    }

    /**
     * colorResId is an index from 0 to 34 that picks a color, not a resource id; an unknown index
     * or any exception still leaves the paint with some color.
     */
    private static void setPaintColor(Context context, Paint paint, int colorResId) {
        if (context == null || paint == null) {
            return;
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Dark mode is read from the night bits of the context's current configuration, not
            // from any stored preference.
            boolean isDarkMode = (context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            // The material_you flag defaults to false, and only indices 0, 1 and 4 look at it.
            boolean isMaterialYou = prefs.getBoolean("material_you", false);

            int customIconColor = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
            int customBgColor = prefs.getInt(PREF_WIDGET_BG_COLOR, DEFAULT_BG_COLOR);
            // The stored alpha is dropped and replaced by 255, so a stored 0x80FF0000 is drawn as
            // opaque 0xFFFF0000.
            int widgetIconColor = Color.argb(255,
                    Color.red(customIconColor),
                    Color.green(customIconColor),
                    Color.blue(customIconColor)
            );
            int widgetBgColor = Color.argb(255,
                    Color.red(customBgColor),
                    Color.green(customBgColor),
                    Color.blue(customBgColor)
            );

            // Map color index to color resource ID
            int targetColorResId;
            // Indices 0 and 1 choose among four resources by both flags, index 4 depends only on
            // material_you, and 30 and 31 use the stored widget colors; every other index maps to
            // one fixed resource.
            switch (colorResId) {
                case 0: // bg_color_2
                    if (isMaterialYou) {
                        targetColorResId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        targetColorResId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    }
                    break;
                case 1: // bg_color_3
                    if (isMaterialYou) {
                        targetColorResId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    } else {
                        targetColorResId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    }
                    break;
                case 2:
                    targetColorResId = R.color.bgOn;
                    break;
                case 3:
                    targetColorResId = R.color.bg;
                    break;
                case 4: // bg_color_inverse
                    targetColorResId = isMaterialYou ? R.color.bg : R.color.bg_color_inverse_light;
                    break;
                case 5:
                    targetColorResId = R.color.font;
                    break;
                case 6:
                    targetColorResId = R.color.bgIcon;
                    break;
                case 7:
                    targetColorResId = R.color.font2;
                    break;
                case 8:
                    targetColorResId = R.color.font3;
                    break;
                case 9:
                    targetColorResId = R.color.buttonIcons;
                    break;
                case 10:
                    targetColorResId = R.color.buttonIcons2;
                    break;
                case 11:
                    targetColorResId = R.color.fontFixed;
                    break;
                case 12:
                    targetColorResId = R.color.button;
                    break;
                case 13:
                    targetColorResId = R.color.button2;
                    break;
                case 14:
                    targetColorResId = R.color.minute;
                    break;
                case 15:
                    targetColorResId = R.color.fixa;
                    break;
                case 16:
                    targetColorResId = R.color.black;
                    break;
                case 17:
                    targetColorResId = R.color.white;
                    break;
                case 18:
                    targetColorResId = R.color.white65;
                    break;
                case 19:
                    targetColorResId = R.color.white50;
                    break;
                case 20:
                    targetColorResId = R.color.Blue;
                    break;
                case 21:
                    targetColorResId = R.color.DarkBlue;
                    break;
                case 22:
                    targetColorResId = R.color.Pink;
                    break;
                case 23:
                    targetColorResId = R.color.Purple;
                    break;
                case 24:
                    targetColorResId = R.color.Red;
                    break;
                case 25:
                    targetColorResId = R.color.Orange;
                    break;
                case 26:
                    targetColorResId = R.color.Yellow;
                    break;
                case 27:
                    targetColorResId = R.color.Green;
                    break;
                case 28:
                    targetColorResId = R.color.Teal;
                    break;
                case 29:
                    targetColorResId = R.color.white25;
                    break;
                case 30:
                    // Indices 30 and 31 return after setting the color directly, skipping the
                    // resource lookup after the switch.
                    paint.setColor(widgetIconColor); // Use user-set icon color
                    return;
                case 31:
                    paint.setColor(widgetBgColor); // Use user-set background color
                    return;
                case 32:
                    targetColorResId = R.color.white30;
                    break;
                case 33:
                    targetColorResId = R.color.white20;
                    break;
                case 34:
                    targetColorResId = R.color.white35;
                    break;
                default:
                    // Indices outside 0 to 34 fall back to the same resource as index 0 in light
                    // mode without material_you.
                    targetColorResId = R.color.bg_color_2_light;
                    break;
            }

            // Context.getColor resolves the resource against the context's theme; a missing
            // resource throws, and the catch below turns that into black.
            int color = context.getColor(targetColorResId);
            paint.setColor(color);

        } catch (Exception e) {
            // Any failure in reading preferences or resolving a resource leaves the text black.
            paint.setColor(Color.BLACK);
        }
    }

    /**
     * Set paint typeface from the font asset chosen by index
     */
    private static void setPaintTypeface(Context context, Paint paint, int fontIndex) {
        // fontIndex from 0 to 76 selects an asset path under fonts/, and some indices share a
        // file, such as 7 and 13, or 48 and 58; any other index uses the same file as index 1.
        if (context == null || paint == null) {
            return;
        }

        try {
            String fontPath;

            // Choose the correct font path based on the index.
            switch (fontIndex) {
                case 0:
                    fontPath = "fonts/popins_bold.ttf";
                    break;
                case 1:
                    fontPath = "fonts/poppins_medium.ttf";
                    break;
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
                        fontPath = "fonts/advanced_dot_digital-7.ttf";
                        break;
                    case 74:
                        fontPath = "fonts/RenroZa17.ttf";
                        break;
                    case 75:
                        fontPath = "fonts/Pixel_Space_Personal_Use.ttf";
                        break;
                    case 76:
                        fontPath = "fonts/Retro Stereo Wide.ttf";
                        break;

                default:
                    fontPath = "fonts/poppins_medium.ttf";
                    break;
            }

            // WidgetTypefaceCache.get supplies the typeface for the path; a null result or any
            // exception leaves the paint on Typeface.DEFAULT.
            Typeface typeface = WidgetTypefaceCache.get(context, fontPath);

            // Check if the typeface was loaded successfully.
            if (typeface == null) {
                // Fall back to the default typeface.
                paint.setTypeface(Typeface.DEFAULT);
            } else {
                paint.setTypeface(typeface);
            }
        } catch (Exception e) {
            // Fall back to the default typeface.
            paint.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Blank or null text, or a null paint, gives the 50 by 50 placeholder size without measuring.
     */
    private static Point calculateTextDimensions(Paint textPaint, String text, float density) {
        if (textPaint == null || text == null || text.trim().isEmpty()) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }

        if (density <= 0) density = DEFAULT_DENSITY;

        try {
            // Get bounds for accurate measurement
            Rect bounds = new Rect();
            // The ink bounds and the font metrics are both read because the height below uses
            // whichever is larger.
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            Paint.FontMetrics fm = textPaint.getFontMetrics();

            int horizontalPadding = (int)(8 * density);
            int verticalPadding = (int)(12 * density);

            // Use the larger of font metrics or actual bounds
            float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            // Taking the maximum reserves a full line height even for short glyphs; "...." has
            // little ink height, but the font's ascent plus descent still sets the bitmap height.
            float actualHeight = Math.max(bounds.height(), textHeight);

            // Advance width of the whole text
            float textWidth = textPaint.measureText(text);

            if (actualHeight <= 0) actualHeight = MIN_DIMENSION;
            if (textWidth <= 0) textWidth = MIN_DIMENSION;

            // Example at density 2: the padding is 16 px and 24 px, so a 100.3 px advance width
            // gives ceil(132.3) = 133 px wide, and a 40 px text height gives 88 px tall.
            int width = Math.max(MIN_DIMENSION, (int) Math.ceil(textWidth + (horizontalPadding * 2)));
            int height = Math.max(MIN_DIMENSION, (int) Math.ceil(actualHeight + (verticalPadding * 2)));

            return new Point(width, height);
        } catch (Exception e) {
            // Measurement failures also yield the 50 by 50 placeholder rather than null.
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
    }

    /**
     * Draws one line, centered, into a bitmap of exactly the given size; invalid arguments give
     * null, and the bitmap gets the given DPI or 160 if that is not positive.
     */
    private static Bitmap createFinalBitmap(Paint textPaint, String text, Point dimensions, int densityDpi) {
        if (textPaint == null || text == null || dimensions == null ||
                dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }

        if (densityDpi <= 0) densityDpi = MDPI;

        try {
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Get text bounds for accurate centering
            Rect bounds = new Rect();
            // Ink bounds give the vertical centering, and font metrics are only a fallback, so the
            // visible glyphs are centered rather than the font's full line box.
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetrics fm = textPaint.getFontMetrics();

            // Vertical centering based on the text bounds
            float textHeight = bounds.height();
            if (textHeight <= 0) {
                textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            }
            // The ink box is centered: with a height of 88, a bounds top of -30 and a bottom of 8,
            // the ink is 38 tall, so y = 25 + 30 = 55 and the ink spans 25 to 63.
            float y = (dimensions.y - textHeight) / 2 - bounds.top;

            // Fallback to font metrics when the bounds-based baseline is unusable
            if (Float.isNaN(y) || y <= 0) {
                float fallbackHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
                if (fallbackHeight <= 0) {
                    // When the font reports no ascent or descent, 70% of the bitmap height is used
                    // as the text height.
                    fallbackHeight = dimensions.y * 0.7f;
                }
                y = (dimensions.y + fallbackHeight) / 2 - fm.descent;
            }

            // Horizontal centering
            float textWidth = textPaint.measureText(text);
            if (textWidth <= 0) {
                textWidth = bounds.width();
            }

            // Calculate center position
            float x = (dimensions.x - textWidth) / 2;

            // Adjust for character bounds that go negative
            // bounds.left can be negative for italic text or special fonts
            if (x < -bounds.left) {
                x = -bounds.left;
            }

            // Draw the text at the centered position
            canvas.drawText(text, (x < 0) ? 0 : x, y, textPaint);

            // Any exception while creating or drawing the bitmap returns null, with no logging,
            // unlike the other paths.
            bitmap.setDensity(densityDpi);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Helper method to wrap text by a maximum character length while respecting word boundaries.
     * ALWAYS returns wrapped text - NEVER truncates content.
     *
     * @param text The text to wrap.
     * @param maxCharsPerLine The maximum number of characters per line (0 or less = no wrapping).
     * @return An array of strings, where each string is a line of text.
     */
    private static String[] wrapTextByLength(String text, int maxCharsPerLine) {
        // Handle null text
        if (text == null) {
            // Null becomes empty, and the trim means "".split gives one empty word, so the result
            // always has at least one element.
            text = "";
        }

        // Trim whitespace
        text = text.trim();

        // Split text into words
        String[] words = text.split("\\s+");

        // If no wrapping needed or single word
        if (maxCharsPerLine <= 0 || words.length <= 1) {
            // When maxCharsPerLine is 0 or less, the trimmed text comes back whole as one line.
            // Blank input yields one empty string, because "".split returns [""].
            return maxCharsPerLine <= 0 ? new String[]{text} : words;
        }

        java.util.List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();

        // The fill is greedy: with a limit of 10, "the quick brown fox" gives "the quick" (9) and
        // then "brown fox" (9); a word longer than the limit sits alone on its own line, unbroken.
        for (String word : words) {
            if (currentLine.length() == 0) {
                // Start new line
                currentLine.append(word);
            } else {
                // Check if adding this word would exceed the limit
                int newLength = currentLine.length() + 1 + word.length(); // +1 for space

                // The extra 1 counts the single space that joins words, and any run of whitespace
                // in the input collapses to that one space.
                if (newLength <= maxCharsPerLine) {
                    // Add word to current line with space
                    currentLine.append(" ").append(word);
                } else {
                    // Current line is full, start new line with this word
                    lines.add(currentLine.toString());
                    // The full line is stored first and the builder is then reused for the
                    // overflowing word, so no word is dropped.
                    currentLine.setLength(0);
                    currentLine.append(word);
                }
            }
        }

        // Add the last line if not empty
        if (currentLine.length() > 0) {
            // The last line is still in the builder after the loop and must be added here, or the
            // final words would be lost.
            lines.add(currentLine.toString());
        }

        return lines.toArray(new String[0]);
    }

    /**
     * A transparent 50 by 20 bitmap tagged at 160 dpi; if even that fails, the last resort is an
     * untagged 1 by 1 bitmap, so the method does not return null.
     */
    private static Bitmap createFallbackBitmap() {
        try {
            Bitmap fallback = Bitmap.createBitmap(MIN_DIMENSION, 20, Bitmap.Config.ARGB_8888);
            fallback.setDensity(MDPI);
            return fallback;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

}
