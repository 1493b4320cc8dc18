/*
 * Turns a string into an ARGB_8888 bitmap with the glyphs centred inside padding, optionally
 * outlined by a stroke drawn beneath the fill. The eight-argument createTextBitmap overloads do
 * the work. Each scales the requested size by display density, a dpi factor, a screen-width factor
 * and an orientation factor. It then builds fill Paints, and stroke Paints when a stroke is asked
 * for, through setPaintTypeface and setPaintColor. After measuring, it sizes and draws the bitmap.
 * The int[] variant colours and measures each character on its own and lays them out left to
 * right, while the single-colour variant measures the whole string at once. A null context yields
 * null, and any exception during rendering yields the small blank bitmap from
 * createFallbackBitmap.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

/**
 * Every member is static and no field changes after class initialisation, so nothing is carried
 * between calls except what setPaintColor reads from the default SharedPreferences each time.
 */
public class TextBitmapCreatorBorder {

    private static final String TAG = "TextBitmapStroke";

    // Screen density constants
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen width thresholds in dp
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // Sizing multipliers
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    // Default sizes
    private static final float DEFAULT_TEXT_SIZE = 14f;
    private static final float MIN_TEXT_SIZE = 8f;
    /**
     * Lower bound in pixels for both bitmap sides, and also the width used when measuring returns
     * zero or less.
     */
    private static final int MIN_DIMENSION = 50;
    private static final float DEFAULT_DENSITY = 1.0f;

    /**
     * Preference keys read by setPaintColor for colour codes 30 and 31; the defaults below apply
     * when a key is absent.
     */
    private static final String PREF_WIDGET_ICON_COLOR = "widget_icon_color";
    private static final String PREF_WIDGET_BG_COLOR = "widget_bg_color";
    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");

    // ----------------------------
    // Helpers
    // ----------------------------

    private static Bitmap createFallbackBitmap() {
        // Used when rendering throws, giving a transparent 50x20 bitmap tagged as MDPI. If even
        // that allocation fails, a 1x1 bitmap is returned so callers still get a non-null result.
        try {
            Bitmap bitmap = Bitmap.createBitmap(MIN_DIMENSION, 20, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(MDPI);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    // ----------------------------
    // Public APIs
    // ----------------------------

    public static Bitmap createTextBitmap(Context context,
                                          String text,
                                          float baseTextSize,
                                          int fontIndex,
                                          int colorCode,
                                          boolean isBold) {
        // Default stroke is same color and 0 width
        return createTextBitmap(context, text, baseTextSize, fontIndex, colorCode, isBold, 0f, colorCode);
    }

    /**
     * Returns null only when context is null. Otherwise it returns either the rendered bitmap or
     * the fallback bitmap. The five-argument overload above reaches this with a zero stroke width,
     * so no stroke paint is built there.
     */
    public static Bitmap createTextBitmap(Context context,
                                          String text,
                                          float baseTextSize,
                                          int fontIndex,
                                          int colorCode,
                                          boolean isBold,
                                          float strokeWidthDp,
                                          int strokeColorCode) {
        if (context == null) return null;

        // Null, empty or whitespace-only text becomes a single space so measuring and drawing
        // always have one character to work with.
        if (text == null || text.trim().isEmpty()) {
            text = " ";
        }

        if (baseTextSize <= 0) baseTextSize = DEFAULT_TEXT_SIZE;

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Zero or negative metrics, which a broken or fake Resources could report, are
            // replaced so the divisions below never divide by zero.
            float density = (metrics.density > 0) ? metrics.density : DEFAULT_DENSITY;
            int effectiveDpi = (metrics.densityDpi > 0) ? metrics.densityDpi : MDPI;

            // Converts pixels to dp, truncating. For example, 1080 px at density 2.625 gives 411
            // dp, which getScreenSizeAdjustment maps to 0.95.
            int screenWidthDp = (int) (metrics.widthPixels / density);
            int screenHeightDp = (int) (metrics.heightPixels / density);
            if (screenWidthDp <= 0) screenWidthDp = NORMAL_SCREEN;
            if (screenHeightDp <= 0) screenHeightDp = NORMAL_SCREEN;

            // A square screen counts as portrait, because only a strictly wider screen picks the
            // 0.85 landscape factor.
            boolean landscape = screenWidthDp > screenHeightDp;
            float densityAdjustment = getDensityAdjustment(effectiveDpi);
            float screenSizeAdjustment = getScreenSizeAdjustment(screenWidthDp);
            float orientationAdjustment = landscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

            // The pixel size comes from MiscUtils.product5 fed with the base size, the density and
            // the three adjustment factors. A non-positive result falls back to 14 dp converted
            // with the density.
            float textSizePx = MiscUtils.product5(baseTextSize, density, densityAdjustment, screenSizeAdjustment, orientationAdjustment);
            if (textSizePx <= 0) textSizePx = DEFAULT_TEXT_SIZE * density;

            // A negative stroke width is clamped to zero, which disables the stroke; the width is
            // given in dp and converted here.
            float strokeWidthPx = Math.max(0f, strokeWidthDp) * density;

            // Fill paint
            Paint fillPaint = new Paint();
            // Antialiasing, subpixel and linear text are set the same way on the stroke paint
            // below, so both paints lay the glyphs out identically and the outline lines up with
            // the fill.
            fillPaint.setAntiAlias(true);
            fillPaint.setSubpixelText(true);
            fillPaint.setLinearText(true);
            fillPaint.setTextSize(textSizePx);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setFakeBoldText(isBold);
            setPaintTypeface(context, fillPaint, fontIndex);
            setPaintColor(context, fillPaint, colorCode);

            // Stroke paint (draw first, then fill on top)
            Paint strokePaint = null;
            // The stroke paint exists only for a positive width. A null strokePaint later means
            // the outline pass is skipped.
            if (strokeWidthPx > 0f) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setSubpixelText(true);
                strokePaint.setLinearText(true);
                strokePaint.setTextSize(textSizePx);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidthPx);
                // Round joins and caps keep sharp glyph corners from producing spiky outlines as
                // the stroke gets wider.
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                strokePaint.setFakeBoldText(isBold);
                setPaintTypeface(context, strokePaint, fontIndex);
                setPaintColor(context, strokePaint, strokeColorCode);
            }

            // Padding includes the stroke width
            int horizontalPadding = (int) Math.ceil((8f * density) + strokeWidthPx);
            int verticalPadding = (int) Math.ceil((12f * density) + strokeWidthPx);

            Rect bounds = new Rect();
            // The ink bounds are used only as one height candidate; the width comes from
            // measureText, which includes the glyph advance.
            fillPaint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetrics fm = fillPaint.getFontMetrics();

            float width = fillPaint.measureText(text);
            if (width <= 0) width = MIN_DIMENSION;

            // The height is the larger of the ink-bounds height and the font's ascent plus
            // descent, so short strings such as "ac" still get room for tall or descending glyphs.
            // If both are zero or less, the text size is used instead.
            float height = bounds.height();
            float heightFromMetrics = Math.abs(fm.ascent) + Math.abs(fm.descent);
            if (heightFromMetrics > height) height = heightFromMetrics;
            if (height <= 0) height = textSizePx;

            // Each side is at least MIN_DIMENSION. For example, a 120 px string with 28 px padding
            // becomes ceil(120 + 56) = 176 px wide.
            int bitmapWidth = Math.max(MIN_DIMENSION, (int) Math.ceil(width + horizontalPadding * 2));
            int bitmapHeight = Math.max(MIN_DIMENSION, (int) Math.ceil(height + verticalPadding * 2));

            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            float fontHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            // Centres the font's line box vertically, with the baseline at (fontHeight +
            // bitmapHeight) / 2 - descent. For a bitmap 100 px high, ascent 32 and descent 8, that
            // gives (40 + 100) / 2 - 8 = 62, so the text spans from 30 to 70.
            float baseline = (fontHeight > 0 ? fontHeight : textSizePx) + bitmapHeight;
            baseline = baseline / 2f - fm.descent;
            // The baseline can only go negative from odd metrics. It is then put 70% of the way
            // down the bitmap.
            if (baseline < 0) baseline = bitmapHeight * 0.7f;

            // Centres the measured advance width horizontally, never starting left of the edge.
            float xPos = Math.max(0f, (bitmapWidth - width) / 2f);

            // The stroke is drawn first so the fill covers its inner half, leaving only the
            // outward part of the outline visible.
            if (strokePaint != null) {
                canvas.drawText(text, xPos, baseline, strokePaint);
            }
            canvas.drawText(text, xPos, baseline, fillPaint);

            // The bitmap is tagged with the device dpi clamped to 120..640. For example, 560 stays
            // 560, 800 becomes 640 and 100 becomes 120.
            bitmap.setDensity(Math.max(LDPI, Math.min(effectiveDpi, XXXHDPI)));

            return bitmap;
        } catch (Exception e) {
            // Any failure while measuring, allocating or drawing is logged and swapped for the
            // fallback bitmap rather than thrown to the caller.
            Log.e(TAG, "Error creating stroke text bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Forwards with a zero stroke width and null stroke colours. The null is never read because
     * hasStroke is false in that path.
     */
    public static Bitmap createTextBitmap(Context context,
                                          String text,
                                          float baseTextSize,
                                          int fontIndex,
                                          int[] colorCodes,
                                          boolean isBold) {
        // Default: no stroke
        return createTextBitmap(context, text, baseTextSize, fontIndex, colorCodes, isBold, 0f, null);
    }

    /**
     * This variant colours, measures and places each character one at a time. The two passes below
     * draw all strokes before any fill, so a neighbour's outline never covers an earlier
     * character's fill.
     */
    public static Bitmap createTextBitmap(Context context,
                                          String text,
                                          float baseTextSize,
                                          int fontIndex,
                                          int[] colorCodes,
                                          boolean isBold,
                                          float strokeWidthDp,
                                          int[] strokeColorCodes) {
        if (context == null) return null;

        if (text == null || text.trim().isEmpty()) text = " ";
        if (baseTextSize <= 0) baseTextSize = DEFAULT_TEXT_SIZE;
        // Without colours, every character uses code 16, which setPaintColor resolves to
        // R.color.black.
        if (colorCodes == null || colorCodes.length == 0) colorCodes = new int[]{16}; // black

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = (metrics.density > 0) ? metrics.density : DEFAULT_DENSITY;
            int effectiveDpi = (metrics.densityDpi > 0) ? metrics.densityDpi : MDPI;

            int screenWidthDp = (int) (metrics.widthPixels / density);
            int screenHeightDp = (int) (metrics.heightPixels / density);
            if (screenWidthDp <= 0) screenWidthDp = NORMAL_SCREEN;
            if (screenHeightDp <= 0) screenHeightDp = NORMAL_SCREEN;

            boolean landscape = screenWidthDp > screenHeightDp;
            float densityAdjustment = getDensityAdjustment(effectiveDpi);
            float screenSizeAdjustment = getScreenSizeAdjustment(screenWidthDp);
            float orientationAdjustment = landscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

            float textSizePx = MiscUtils.product5(baseTextSize, density, densityAdjustment, screenSizeAdjustment, orientationAdjustment);
            if (textSizePx <= 0) textSizePx = DEFAULT_TEXT_SIZE * density;

            float strokeWidthPx = Math.max(0f, strokeWidthDp) * density;
            boolean hasStroke = strokeWidthPx > 0f;

            // Missing stroke colours default to code 16 only when a stroke will actually be drawn.
            if (hasStroke && (strokeColorCodes == null || strokeColorCodes.length == 0)) {
                strokeColorCodes = new int[]{16};
            }

            // These parallel arrays are indexed by character position and reused by the two
            // drawing passes. strokePaints stays null when there is no stroke.
            int length = text.length();
            String[] chars = new String[length];
            Paint[] fillPaints = new Paint[length];
            Paint[] strokePaints = hasStroke ? new Paint[length] : null;

            float totalWidth = 0f;
            float maxAscent = 0f;
            float maxDescent = 0f;

            for (int i = 0; i < length; i++) {
                chars[i] = String.valueOf(text.charAt(i));
                // Extra characters reuse the last colour. With colorCodes {20, 24} and text
                // "abcd", the codes used are 20, 24, 24, 24. The stroke colours below are picked
                // the same way.
                int colorCode = colorCodes[i < colorCodes.length ? i : colorCodes.length - 1];

                Paint fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setSubpixelText(true);
                fillPaint.setLinearText(true);
                fillPaint.setTextSize(textSizePx);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setFakeBoldText(isBold);
                setPaintTypeface(context, fillPaint, fontIndex);
                setPaintColor(context, fillPaint, colorCode);
                fillPaints[i] = fillPaint;

                if (hasStroke) {
                    int strokeColorCode = strokeColorCodes[i < strokeColorCodes.length ? i : strokeColorCodes.length - 1];

                    Paint strokePaint = new Paint();
                    strokePaint.setAntiAlias(true);
                    strokePaint.setSubpixelText(true);
                    strokePaint.setLinearText(true);
                    strokePaint.setTextSize(textSizePx);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(strokeWidthPx);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setFakeBoldText(isBold);
                    setPaintTypeface(context, strokePaint, fontIndex);
                    setPaintColor(context, strokePaint, strokeColorCode);
                    strokePaints[i] = strokePaint;
                }

                // The total width is the sum of each character's own advance, which is exactly
                // what the drawing loops add to x. The ascent and descent keep the largest values
                // seen across all character paints.
                totalWidth += fillPaint.measureText(chars[i]);
                Paint.FontMetrics fm = fillPaint.getFontMetrics();
                maxAscent = Math.max(maxAscent, Math.abs(fm.ascent));
                maxDescent = Math.max(maxDescent, Math.abs(fm.descent));
            }

            // Same padding rule as the single-colour variant: a fixed dp margin plus the stroke
            // width on each side.
            int horizontalPadding = (int) Math.ceil((8f * density) + strokeWidthPx);
            int verticalPadding = (int) Math.ceil((12f * density) + strokeWidthPx);
            float textHeight = maxAscent + maxDescent;
            if (textHeight <= 0) textHeight = textSizePx;
            if (totalWidth <= 0) totalWidth = MIN_DIMENSION;

            int bitmapWidth = Math.max(MIN_DIMENSION, (int) Math.ceil(totalWidth + horizontalPadding * 2));
            int bitmapHeight = Math.max(MIN_DIMENSION, (int) Math.ceil(textHeight + verticalPadding * 2));

            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Same vertical centring as the single-colour variant, but using the largest ascent
            // and descent across all characters.
            float baseline = (textHeight + bitmapHeight) / 2f - maxDescent;
            if (baseline < 0) baseline = bitmapHeight * 0.7f;
            float xPos = Math.max(0f, (bitmapWidth - totalWidth) / 2f);

            if (hasStroke) {
                // A one-element array holds the running x for the stroke pass, separate from xPos,
                // which the fill pass advances afterwards.
                float[] borderPos = new float[]{xPos};
                for (int i = 0; i < length; i++) {
                    Paint strokePaint = strokePaints[i];
                    if (strokePaint != null) {
                        canvas.drawText(chars[i], borderPos[0], baseline, strokePaint);
                    }
                    // The stroke position advances by the fill paint's width, not the stroke
                    // paint's, so each outline starts at the same x as the fill drawn over it.
                    borderPos[0] += fillPaints[i].measureText(chars[i]);
                }
            }

            // The fill pass restarts at the centred xPos and advances by the same widths, keeping
            // each fill aligned with its outline.
            for (int i = 0; i < length; i++) {
                canvas.drawText(chars[i], xPos, baseline, fillPaints[i]);
                xPos += fillPaints[i].measureText(chars[i]);
            }

            // Same dpi clamp as the single-colour variant.
            bitmap.setDensity(Math.max(LDPI, Math.min(effectiveDpi, XXXHDPI)));
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating per-character stroke text bitmap", e);
            return createFallbackBitmap();
        }
    }

    // ----------------------------
    // Density and Screen Size Logic
    // ----------------------------

    private static float getDensityAdjustment(int dpi) {
        // Maps dpi to a size factor: up to 120 gives 0.75, up to 160 gives 0.8, up to 240 gives
        // 0.9, up to 480 gives 1.1, and above that 1.2. For example, 420 dpi gives 1.1.
        if (dpi <= LDPI) return 0.75f;
        if (dpi <= MDPI) return 0.8f;
        if (dpi <= HDPI) return 0.9f;
        if (dpi <= XHDPI) return 1.1f;
        if (dpi <= XXHDPI) return 1.1f;
        return 1.2f; // Above XXHDPI
    }

    private static float getScreenSizeAdjustment(int widthDp) {
        // Maps width in dp to a factor: 320 or less gives 0.85, up to 480 gives 0.95, up to 720
        // gives 1.0, and above gives 1.1. XLARGE_SCREEN is not consulted.
        if (widthDp <= SMALL_SCREEN) return 0.85f;      // Small screens
        if (widthDp <= NORMAL_SCREEN) return 0.95f;     // Normal screens
        if (widthDp <= LARGE_SCREEN) return 1.0f;       // Large screens
        return 1.1f;                                     // Extra large screens
    }

    // ----------------------------
    // Color and Typeface Helpers
    // ----------------------------

    private static void setPaintColor(Context context, Paint paint, int colorCode) {
        // Resolves a numeric colour code to a colour each time it is called, reading preferences
        // and the current night-mode flag on every paint.
        if (context == null || paint == null) return;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isDarkMode = ((context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    == android.content.res.Configuration.UI_MODE_NIGHT_YES);
            boolean materialYou = prefs.getBoolean("material_you", false);

            int iconColor = prefs.getInt(PREF_WIDGET_ICON_COLOR, DEFAULT_ICON_COLOR);
            int bgColor = prefs.getInt(PREF_WIDGET_BG_COLOR, DEFAULT_BG_COLOR);

            // Preference colours are forced fully opaque by rebuilding them with alpha 255, so any
            // stored alpha is dropped.
            int iconRGB = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
            int bgRGB = Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

            int colorResId;
            // Codes 0 and 1 depend on both the "material_you" preference and night mode, and code
            // 4 depends only on the preference. Codes 30 and 31 set the colour directly and
            // return. Unknown codes fall to the default resource.
            switch (colorCode) {
                case 0:
                    if (materialYou) colorResId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    else colorResId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    break;
                case 1:
                    if (materialYou) colorResId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    else colorResId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    break;
                case 2:  // On background
                    colorResId = R.color.bgOn; break;
                case 3:  // Background
                    colorResId = R.color.bg; break;
                case 4:  // Inverse
                    colorResId = !materialYou ? R.color.bg_color_inverse_light : R.color.bg; break;
                case 5:  // Font
                    colorResId = R.color.font; break;
                case 6:  // Icon background
                    colorResId = R.color.bgIcon; break;
                case 7:  // Alternate font
                    colorResId = R.color.font2; break;
                case 8:  // Third font
                    colorResId = R.color.font3; break;
                case 9:  // Button icons
                    colorResId = R.color.buttonIcons; break;
                case 10: // Alt button icons
                    colorResId = R.color.buttonIcons2; break;
                case 11: // Fixed font
                    colorResId = R.color.fontFixed; break;
                case 12: // Button
                    colorResId = R.color.button; break;
                case 13: // Alt button
                    colorResId = R.color.button2; break;
                case 14:
                    colorResId = R.color.minute; break;
                case 15:
                    colorResId = R.color.fixa; break;
                case 16: // Black
                    colorResId = R.color.black; break;
                case 17: // White
                    colorResId = R.color.white; break;
                case 18:
                    colorResId = R.color.white65; break;
                case 19:
                    colorResId = R.color.white50; break;
                case 20: // Blue
                    colorResId = R.color.Blue; break;
                case 21: // Dark Blue
                    colorResId = R.color.DarkBlue; break;
                case 22: // Pink
                    colorResId = R.color.Pink; break;
                case 23: // Purple
                    colorResId = R.color.Purple; break;
                case 24: // Red
                    colorResId = R.color.Red; break;
                case 25: // Orange
                    colorResId = R.color.Orange; break;
                case 26: // Yellow
                    colorResId = R.color.Yellow; break;
                case 27: // Green
                    colorResId = R.color.Green; break;
                case 28: // Teal
                    colorResId = R.color.Teal; break;
                case 29:
                    colorResId = R.color.white25; break;
                case 30: // Custom icon color from preferences
                    paint.setColor(iconRGB); return;
                case 31: // Custom background color from preferences
                    paint.setColor(bgRGB); return;
                case 32:
                    colorResId = R.color.white30; break;
                case 33:
                    colorResId = R.color.white20; break;
                case 34:
                    colorResId = R.color.white35; break;
                case 35:
                    colorResId = R.color.whiteT; break;
                default:
                    colorResId = R.color.bg_color_2_light; break;
            }
            // Every other code ends here, resolving the chosen resource through the context.
            paint.setColor(context.getColor(colorResId));
        } catch (Exception e) {
            // Any failure, such as a missing resource, leaves the paint black instead of
            // propagating.
            paint.setColor(Color.BLACK);
        }
    }

    private static void setPaintTypeface(Context context, Paint paint, int fontIndex) {
        if (context == null || paint == null) return;
        try {
            String fontPath;
            // Indexes 0 to 73 select an asset font file, and any other index uses the same file as
            // index 1. Some indexes share a file, for example 7 and 13.
            switch (fontIndex) {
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
                case 73: fontPath = "fonts/Omaewamo-Regular.otf"; break;
                default: fontPath = "fonts/poppins_medium.ttf"; break;
            }

            // Loading goes through WidgetTypefaceCache. A null result, or an exception from
            // loading, leaves the paint on Typeface.DEFAULT so the text still renders.
            Typeface tf = WidgetTypefaceCache.get(context, fontPath);
            if (tf != null) paint.setTypeface(tf);
            else paint.setTypeface(Typeface.DEFAULT);
        } catch (Exception e) {
            paint.setTypeface(Typeface.DEFAULT);
            Log.w(TAG, "Font load failed, using default", e);
        }
    }
}
