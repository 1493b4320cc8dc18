/*
 * Renders a string as a vertical column, one character per row, each centred horizontally in an
 * ARGB_8888 bitmap. createVerticalTextBitmap scales the requested size with the same density,
 * width and orientation factors as TextBitmapCreatorTD, then builds a TextPaint with a fixed font
 * asset and the R.color.white resource. It sizes the bitmap from the widest character and a row
 * step of 80% of the line height, then draws the characters top to bottom. Nothing here catches
 * exceptions, so a null context or text throws to the caller.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

public class TextBitmapCreatorVertical {

    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;

    private static float getDensityAdjustment(int densityDPI) {
        if (densityDPI <= LDPI) return 0.75f;
        if (densityDPI <= MDPI) return 0.80f;
        if (densityDPI <= HDPI) return 0.90f;
        if (densityDPI <= XHDPI) return 1.10f;
        if (densityDPI <= XXHDPI) return 1.10f;
        return 1.20f;
    }

    private static float getScreenSizeAdjustment(int actualWidthDP) {
        if (actualWidthDP <= SMALL_SCREEN) return 0.85f;
        if (actualWidthDP <= NORMAL_SCREEN) return 0.95f;
        if (actualWidthDP <= LARGE_SCREEN) return 1.00f;
        return 1.10f;
    }

    /**
     * The size comes from MiscUtils.product5 with no minimum applied, and the same TextPaint is
     * shared by sizing and drawing, so both use identical metrics.
     */
    public static Bitmap createVerticalTextBitmap(Context context, String text, float desiredTextSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float scale = metrics.density;
        final int densityDPI = metrics.densityDpi;
        int actualWidthDP = (int)(metrics.widthPixels / scale);
        int actualHeightDP = (int)(metrics.heightPixels / scale);
        boolean isLandscape = actualWidthDP > actualHeightDP;

        final float densityFactor = getDensityAdjustment(densityDPI);
        final float widthFactor = getScreenSizeAdjustment(actualWidthDP);
        final float orientationFactor = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        float adjustedTextSize = MiscUtils.product5(desiredTextSize, scale, densityFactor, widthFactor, orientationFactor);

        TextPaint textPaint = initializeTextPaint(context, adjustedTextSize);
        Point dimensions = calculateVerticalTextDimensions(textPaint, text, scale);
        Bitmap bitmap = createVerticalBitmap(textPaint, text, dimensions, densityDPI);

        return bitmap;
    }

    /**
     * The typeface and color are fixed here, and dither and bitmap filtering are enabled alongside
     * the usual anti-alias, subpixel and linear text flags.
     */
    private static TextPaint initializeTextPaint(Context context, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);
        setPaintColor(context, textPaint);
        String fontPath = "fonts/product_med.ttf";
        textPaint.setTypeface(WidgetTypefaceCache.get(context, fontPath));
        return textPaint;
    }

    private static Point calculateVerticalTextDimensions(TextPaint textPaint, String text, float scale) {
        int horizontalPadding = (int)(8 * scale);
        int verticalPadding = (int)(12 * scale);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        // Rows overlap, because each step is only 80% of the full line height, which tightens the
        // column.
        float verticalSpacing = fontHeight * 0.8f;

        float maxCharWidth = 0;
        // Width comes from the widest single character, measured one char at a time.
        for (int i = 0; i < text.length(); i++) {
            float charWidth = textPaint.measureText(String.valueOf(text.charAt(i)));
            maxCharWidth = Math.max(maxCharWidth, charWidth);
        }

        int bitmapWidth = (int)Math.ceil(maxCharWidth + (horizontalPadding * 2));
        // For example, three characters with a 70 px line and a 56 px step, at density 2.625, give
        // ceil(168 + 62) = 230 px tall.
        int bitmapHeight = (int)Math.ceil((verticalSpacing * text.length()) + (verticalPadding * 2));

        return new Point(bitmapWidth, bitmapHeight);
    }

    private static Bitmap createVerticalBitmap(TextPaint textPaint, String text, Point dimensions, int densityDPI) {
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        float verticalSpacing = fontHeight * 0.8f;
        // The drawn height is one full line plus one step per extra row, which is smaller than the
        // sized height, so centring on it splits the leftover evenly. With 3 rows this is 70 + 112
        // = 182 px in a 230 px bitmap, so startY is 24.
        float totalTextHeight = fontHeight + (verticalSpacing * (text.length() - 1));
        float startY = ((dimensions.y - totalTextHeight) / 2);
        // The first baseline sits one ascent below the top of the drawn block.
        float y = startY + Math.abs(fm.ascent);

        for (int i = 0; i < text.length(); i++) {
            String character = String.valueOf(text.charAt(i));
            float charWidth = textPaint.measureText(character);
            // Each character is centred on its own width, so narrow and wide glyphs share the
            // column's centre line.
            float x = (dimensions.x - charWidth) / 2;
            canvas.drawText(character, x, y, textPaint);
            y += verticalSpacing;
        }

        bitmap.setDensity(densityDPI);
        return bitmap;
    }

    /**
     * Sets the paint to the R.color.white resource, resolved through the context.
     */
    private static void setPaintColor(Context context, TextPaint paint) {
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        int uiMode = context.getResources().getConfiguration().uiMode;

        sharedPrefs.getBoolean("material_you", false);

        paint.setColor(context.getColor(R.color.white));
    }
}
