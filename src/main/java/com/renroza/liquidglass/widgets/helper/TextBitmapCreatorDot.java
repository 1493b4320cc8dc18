/*
 * Renders text into transparent ARGB_8888 bitmaps with a chosen colour, font, weight and
 * horizontal alignment. There are two paths. createMultiLineTextBitmap sizes the text from sp and
 * lays out each trimmed line inside fontGap margins; createCombinedBitmap reaches it directly, and
 * createWeatherConditionBitmap reaches it after formatConditionForMultiLine has re-broken the
 * words. createTextBitmap scales the size by density, screen-width and orientation factors,
 * measures the text in calculateTextDimensions and draws one line in createFinalBitmap. Both paths
 * build their Paint through initializePaint, which turns integer colour and font codes into colour
 * resources and font asset paths; every member is static and no state survives a call.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

public class TextBitmapCreatorDot {

    /**
     * Sets where each drawn line sits horizontally: START and END keep a margin from their edge,
     * while CENTER splits the spare width evenly.
     */
    public enum Alignment {
        START, CENTER, END
    }

    // Screen density and screen size constants
    private static final int LDPI = 120;
    /**
     * These dpi values are inclusive upper bounds that getDensityAdjustment tests in ascending
     * order, so the first bound reached picks the multiplier.
     */
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;
    /**
     * Screen widths in dp, also inclusive upper bounds, tested in ascending order by
     * getScreenSizeAdjustment.
     */
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;
    /**
     * createTextBitmap picks one of these two factors, choosing the landscape one when the
     * screen's width in dp exceeds its height.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    /**
     * Calculate bitmap dimensions for the text including padding
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        android.graphics.Paint.FontMetrics metrics = paint.getFontMetrics();
        float ascent = Math.abs(metrics.ascent);
        float descent = Math.abs(metrics.descent);
        // Takes the larger of the measured glyph box and the font's ascent plus descent, so text
        // without tall letters or descenders still gets a full line box.
        float lineHeight = Math.max(bounds.height(), ascent + descent);

        // Padding is 8 dp at each side and 12 dp above and below, cut to whole pixels before
        // doubling. At density 2.75 that gives 22 and 33 px, so text 100 px wide becomes a bitmap
        // 144 px wide.
        int horizontalPadding = (int) (8 * density);
        int verticalPadding = (int) (12 * density);

        int bitmapWidth = (int) Math.ceil(paint.measureText(text) + 2 * horizontalPadding);
        int bitmapHeight = (int) Math.ceil(lineHeight + 2 * verticalPadding);

        return new Point(bitmapWidth, bitmapHeight);
    }

    /**
     * Create a combined bitmap from the given text
     */
    public static Bitmap createCombinedBitmap(Context context, String combinedText, float baseTextSizeSp,
                                              int fontTypeface, int fontColor, boolean isBold, int fontSize, int fontGap, Alignment horizontalAlignment) {
        // Forwards to the multi-line path. fontSize and fontGap move ahead of isBold, typeface and
        // colour in this call, so keep the argument order in step when either signature changes.
        return createMultiLineTextBitmap(context, combinedText, baseTextSizeSp, fontSize, fontGap, isBold, fontTypeface, fontColor, horizontalAlignment);
    }

    /**
     * Create final bitmap with alignment support
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int density, Alignment horizontalAlignment) {
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        android.graphics.Paint.FontMetrics metrics = paint.getFontMetrics();
        float ascent = Math.abs(metrics.ascent);
        float descent = Math.abs(metrics.descent);
        // Centres the ascent-plus-descent box vertically and returns its baseline. For height 100,
        // ascent 30 and descent 10: (100+30+10)/2-10 = 60, so the box spans 30 to 70.
        float baseline = (dimensions.y + ascent + descent) / 2 - metrics.descent;

        float textX;
        switch (horizontalAlignment) {
            case START:
                // The START and END insets are 8 units scaled by the bitmap's density over 160.
                // They are read before setDensity below, so they use the density the bitmap was
                // created with, not the density argument.
                textX = 8 * bitmap.getDensity() / 160.0f;
                break;
            case CENTER:
                textX = (dimensions.x - paint.measureText(text)) / 2;
                break;
            case END:
                textX = dimensions.x - paint.measureText(text) - (8 * bitmap.getDensity()) / 160.0f;
                break;
            default:
                textX = 8 * bitmap.getDensity() / 160.0f;
                break;
        }

        canvas.drawText(text, textX, baseline, paint);
        // Tags the result with the screen dpi, so drawing it at that density needs no rescaling.
        bitmap.setDensity(density);

        return bitmap;
    }

    /**
     * Create multi-line text bitmap with proper line breaks
     */
    public static Bitmap createMultiLineTextBitmap(Context context, String text, float baseTextSizeSp,
                                                   int fontSize, int fontGap, boolean isBold, int fontTypeface, int fontColor, Alignment horizontalAlignment) {
        // Blank or null text becomes one space. The split below then yields a single empty line,
        // so the bitmap gets its minimum size and nothing is drawn on it.
        if (text == null || text.trim().isEmpty()) {
            text = " ";
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int screenDensity = metrics.densityDpi;

        // Converts sp to px through the display metrics, so the user's font scale applies. Unlike
        // createTextBitmap, this path adds no density, screen-size or orientation factor.
        float adjustedTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, baseTextSizeSp, metrics);

        Paint paint = initializePaint(context, adjustedTextSizePx, fontTypeface, fontColor, isBold);

        String[] lines = text.split("\n");

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Line height uses top and bottom, which reach further than ascent and descent, so accents
        // and deep descenders stay inside. The gap between lines is a further 20% of that height.
        float lineHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);
        float lineSpacing = lineHeight * 0.20f;

        float maxLineWidth = 0;
        for (String line : lines) {
            if (line.trim().length() > 0) {
                float lineWidth = paint.measureText(line.trim());
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
            }
        }

        // Height counts every line, including blank ones, plus a gap between each pair. With two
        // lines of height 50 the total is 50*2+10 = 110, and with fontGap 8 the bitmap is 126 px
        // tall. Casting truncates, and the bitmap is never smaller than 50 by 30 px.
        float totalHeight = (lineHeight * lines.length) + (lineSpacing * (lines.length - 1));
        int bitmapWidth = Math.max((int)(maxLineWidth + 2 * fontGap), 50);
        int bitmapHeight = Math.max((int)(totalHeight + 2 * fontGap), 30);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(screenDensity);

        Canvas canvas = new Canvas(bitmap);
        // Fills with fully transparent black, so only the glyphs are visible when the widget
        // composes the bitmap.
        canvas.drawARGB(0, 0, 0, 0);

        float leftMargin = fontGap;
        float rightMargin = bitmapWidth - fontGap;

        // Places the first baseline fontGap plus the font's top extent below the edge, so the
        // tallest glyph just meets the top margin.
        float startY = fontGap + Math.abs(paint.getFontMetrics().top);

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() > 0) {
                float lineWidth = paint.measureText(line);
                float xPosition;

                switch (horizontalAlignment) {
                    case START:
                        xPosition = leftMargin;
                        break;
                    case CENTER:
                        // The margins match on both sides, so centring on the full width equals
                        // centring between them. When the 50 px minimum widens the bitmap, START
                        // and END stay at the margins while CENTER moves to the middle.
                        xPosition = (bitmapWidth - lineWidth) / 2.0f;
                        break;
                    case END:
                        xPosition = rightMargin - lineWidth;
                        break;
                    default:
                        xPosition = leftMargin;
                        break;
                }

                // Uses the original index i, so a blank line still moves later lines down. This
                // matches the height above, which reserves space for every line.
                float yPosition = startY + (lineHeight + lineSpacing) * i;
                canvas.drawText(line, xPosition, yPosition, paint);
            }
        }

        return bitmap;
    }

    /**
     * Create single-line text bitmap scaled for screen density, size and orientation
     */
    public static Bitmap createTextBitmap(Context context, String text, float baseTextSizeSp,
                                          int fontTypeface, int fontColor, boolean isBold, Alignment horizontalAlignment) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int screenDensity = metrics.densityDpi;
        // Dividing pixels by density gives truncated dp sizes, and orientation is inferred by
        // comparing the two.
        int screenWidthDp = (int) (metrics.widthPixels / density);
        int screenHeightDp = (int) (metrics.heightPixels / density);
        boolean isLandscape = screenWidthDp > screenHeightDp;

        // The size comes from five values handed to MiscUtils.product5: the sp size, the raw
        // density (not an sp conversion) and three multipliers. A 480 dpi screen that is 360 dp
        // wide in portrait supplies 1.1, 0.95 and 1.0.
        float adjustedTextSizePx = MiscUtils.product5(
                baseTextSizeSp,
                density,
                getDensityAdjustment(screenDensity),
                getScreenSizeAdjustment(screenWidthDp),
                isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
        );

        Paint paint = initializePaint(context, adjustedTextSizePx, fontTypeface, fontColor, isBold);

        // Measures with the same Paint that will draw the text, so the padded size and the glyph
        // placement agree.
        Point dimensions = calculateTextDimensions(paint, text, density);
        return createFinalBitmap(paint, text, dimensions, screenDensity, horizontalAlignment);
    }

    /**
     * Format weather condition for multiple lines if needed
     */
    public static String formatConditionForMultiLine(String condition) {
        // Null or blank input comes back unchanged, so a null condition stays null and the
        // multi-line path then treats it as blank.
        if (condition == null || condition.trim().isEmpty()) {
            return condition;
        }

        // Splits on runs of whitespace after trimming, so repeated spaces never produce empty
        // words.
        String[] words = condition.trim().split("\\s+");

        // If just one or two words, format appropriately
        if (words.length <= 1) {
            // A single word is returned as passed in, without trimming.
            return condition; // Single word, no need to break
        } else if (words.length == 2) {
            String firstWord = words[0];
            String secondWord = words[1];

            // If both words are short, check if they can fit on one line
            if (firstWord.length() <= 5 && secondWord.length() <= 5) {
                // Two words stay on one line only if their combined length is at most 5, as "Hi
                // Lo" does. "Heavy rain" is split across two lines.
                if (firstWord.length() + secondWord.length() <= 5) {
                    return firstWord + " " + secondWord;
                }
            }

            // Otherwise, put on separate lines for better visibility
            return firstWord + "\n" + secondWord;
        } else if (words.length == 3) {
            String firstWord = words[0];
            String secondWord = words[1];
            String thirdWord = words[2];

            // Three words always end with the first word alone and the other two on the next line,
            // so "Light rain showers" becomes "Light" then "rain showers".
            if (firstWord.length() > 5 && secondWord.length() <= 5 && thirdWord.length() <= 5) {
                return firstWord + "\n" + secondWord + " " + thirdWord;
            } else {
                return firstWord + "\n" + secondWord + " " + thirdWord;
            }
        } else {
            // Default: split into two roughly equal lines
            StringBuilder firstLine = new StringBuilder();
            StringBuilder secondLine = new StringBuilder();

            // With four or more words, the first line gets the rounded-down half. Five words give
            // two on the first line and three on the second, rejoined with single spaces.
            int wordsPerLine = words.length / 2;

            for (int i = 0; i < words.length; i++) {
                if (i < wordsPerLine) {
                    if (firstLine.length() > 0) firstLine.append(" ");
                    firstLine.append(words[i]);
                } else {
                    if (secondLine.length() > 0) secondLine.append(" ");
                    secondLine.append(words[i]);
                }
            }

            return firstLine.toString() + "\n" + secondLine.toString();
        }
    }

    /**
     * Create weather condition bitmap with multi-line support
     */
    public static Bitmap createWeatherConditionBitmap(Context context, String condition, float baseTextSizeSp,
                                                      int fontSize, int fontGap, boolean isBold, int fontTypeface, int fontColor, Alignment horizontalAlignment) {
        // The line breaks inserted here become separate lines when the multi-line path splits on
        // newline.
        String formattedCondition = formatConditionForMultiLine(condition);
        return createMultiLineTextBitmap(context, formattedCondition, baseTextSizeSp, fontSize, fontGap, isBold, fontTypeface, fontColor, horizontalAlignment);
    }

    /**
     * The first inclusive bound reached wins: 400 dpi gives 1.1, 160 gives 0.8, and anything above
     * 640 gives 1.2.
     */
    private static float getDensityAdjustment(int screenDensity) {
        if (screenDensity <= LDPI) return 0.75f;
        if (screenDensity <= MDPI) return 0.8f;
        if (screenDensity <= HDPI) return 0.9f;
        if (screenDensity <= XHDPI) return 1.1f;
        if (screenDensity <= XXHDPI) return 1.1f;
        return 1.2f;
    }

    /**
     * Works like the density table but with widths in dp: 411 dp gives 0.95, 720 gives 1.0 and 800
     * gives 1.1.
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        if (screenWidthDp <= SMALL_SCREEN) return 0.85f;
        if (screenWidthDp <= NORMAL_SCREEN) return 0.95f;
        if (screenWidthDp <= LARGE_SCREEN) return 1.0f;
        return 1.1f;
    }

    private static Paint initializePaint(Context context, float textSizePx, int fontTypeface, int fontColor, boolean isBold) {
        // Anti-aliasing, subpixel and linear text flags give smooth glyph edges and positions at
        // any size. Bold is synthesised by fake-bold stroking rather than by choosing a bold font
        // file.
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        if (isBold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setLinearText(true);

        setPaintColor(context, paint, fontColor);
        setPaintTypeface(context, paint, fontTypeface);

        return paint;
    }

    private static void setPaintColor(Context context, Paint paint, int fontColor) {
        // Codes 0 and 1 depend on both the "material_you" preference and night mode, and code 4
        // depends only on the preference. The other codes name fixed resources, and unknown codes
        // fall back to bg_color_2_light. context.getColor resolves each resource against the
        // current configuration.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean materialYou = sharedPreferences.getBoolean("material_you", false);

        int colorResId;
        switch (fontColor) {
            case 0: colorResId = materialYou ? (isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you) : (isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light); break;
            case 1: colorResId = materialYou ? (isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you) : (isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light); break;
            case 2: colorResId = R.color.bgOn; break;
            case 3: colorResId = R.color.bg; break;
            case 4: colorResId = (materialYou ? R.color.bg : R.color.bg_color_inverse_light); break;
            case 5: colorResId = R.color.font; break;
            case 6: colorResId = R.color.bgIcon; break;
            case 7: colorResId = R.color.font2; break;
            case 8: colorResId = R.color.font3; break;
            case 9: colorResId = R.color.buttonIcons; break;
            case 10: colorResId = R.color.buttonIcons2; break;
            case 11: colorResId = R.color.fontFixed; break;
            case 12: colorResId = R.color.button; break;
            case 13: colorResId = R.color.button2; break;
            case 14: colorResId = R.color.minute; break;
            case 15: colorResId = R.color.fixa; break;
            case 16: colorResId = R.color.fixb; break;
            case 17: colorResId = R.color.white; break;
            default: colorResId = R.color.bg_color_2_light;
        }
        paint.setColor(context.getColor(colorResId));
    }

    private static void setPaintTypeface(Context context, Paint paint, int fontTypeface) {
        Typeface typeface;
        String fontPath;
        // Each font code selects an asset path. Code 1 and any code outside 0 to 29 fall to the
        // default Poppins Medium path. The Typeface itself comes from WidgetTypefaceCache for that
        // path.
        switch (fontTypeface) {
            case 0: fontPath = "fonts/popins_bold.ttf"; break;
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
            case 13: fontPath = "fonts/layer_1.ttf"; break;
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
            default: fontPath = "fonts/poppins_medium.ttf";
        }
        typeface = WidgetTypefaceCache.get(context, fontPath);
        paint.setTypeface(typeface);
    }
}
