/*
 * Renders a single line of text, in one fixed typeface and one theme-dependent color, into a
 * transparent ARGB_8888 bitmap. createTextBitmap derives the pixel text size from the display
 * metrics and three bucketed factors and builds the Paint. It sizes the bitmap from the measured
 * text plus padding that grows with that text size, then draws the text centered and nudged
 * upward. The text is neither split nor checked, so it is measured and drawn exactly as passed.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

public class TextBitmapCreatorCalc {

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

    /**
     * Bounds are inclusive upper limits checked in order; for example, 240 dpi gives 0.90 and 241
     * dpi gives 1.10.
     */
    private static float getDensityAdjustment(int densityDpi) {
        if (densityDpi <= LDPI) {
            return 0.75f;
        } else if (densityDpi <= MDPI) {
            return 0.80f;
        } else if (densityDpi <= HDPI) {
            return 0.90f;
        } else if (densityDpi <= XHDPI) {
            return 1.10f;
        } else if (densityDpi <= XXHDPI) {
            return 1.10f;
        } else {
            return 1.20f; // For XXXHDPI and above
        }
    }

    /**
     * Bounds are inclusive, so exactly 720 dp gives 1.0 and 721 dp gives 1.10.
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        if (screenWidthDp <= SMALL_SCREEN) {
            return 0.85f;
        } else if (screenWidthDp <= NORMAL_SCREEN) {
            return 0.95f;
        } else if (screenWidthDp <= LARGE_SCREEN) {
            return 1.0f;
        } else {
            return 1.10f;
        }
    }

    /**
     * No font or color index is taken: the typeface is always the cached glimmer_of_light asset,
     * and fake bold stays at the Paint default.
     */
    private static Paint initializePaint(Context context, float adjustedFontSize) {
        Paint paint = new Paint();
        paint.setTextSize(adjustedFontSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        paint.setLinearText(true);
        paint.setTypeface(WidgetTypefaceCache.get(context, "fonts/glimmer_of_light.otf"));
        setPaintColor(context, paint);
        return paint;
    }


    /**
     * Only the preference and night mode matter: with Material You on the color is bg; otherwise
     * night mode selects the light inverse color and day mode the dark inverse.
     */
    private static void setPaintColor(Context context, Paint paint) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

        int colorResId = isMaterialYou ? R.color.bg 
                                     : (isNightMode ? R.color.bg_color_inverse_light 
                                                  : R.color.bg_color_inverse_dark);
        paint.setColor(context.getColor(colorResId));
    }

    /**
     * Padding scales with the adjusted font size and again with density, and the total is added
     * once per axis rather than per side; a 40 px size at density 2 adds 40 px to each axis.
     * Height uses ascent plus descent, so every string drawn with this Paint gets the same height.
     */
    private static Point calculateTextDimensions(Paint paint, String text, float adjustedFontSize, float density) {
        float textWidth = paint.measureText(text);
        float textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());

        // Padding relative to font size for a tight fit
        float horizontalPadding = adjustedFontSize * 0.25f * density *2;
        float verticalPadding = adjustedFontSize * 0.25f * density *2 ;

        int width = (int) Math.ceil(textWidth + horizontalPadding);
        int height = (int) Math.ceil(textHeight + verticalPadding);

        return new Point(width, height);
    }

    /**
     * Paint.ascent() is negative, so halving the height minus (ascent + descent) puts the baseline
     * where the ascent-to-descent box is vertically centered. For height 100, ascent -37 and
     * descent 10 this gives 63.5; the draw then moves up by size/6, about 6.7 px for a 40 px size.
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, float adjustedFontSize, int densityDpi) {
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Calculate baseline
        float yPos = (dimensions.y - (paint.ascent() + paint.descent())) / 2;

        // Center text horizontally
        float xPos = (dimensions.x - paint.measureText(text)) / 2;
        
        // Small upward adjustment relative to font size
        canvas.drawText(text, xPos, yPos - (adjustedFontSize / 6), paint);

        // The bitmap is tagged with the display's densityDpi so that drawing at that density does
        // not rescale it.
        bitmap.setDensity(densityDpi);
        return bitmap;
    }


    /**
     * The adjusted font size is passed on to the measuring and drawing steps, so both the padding
     * and the upward offset scale with it.
     */
    public static Bitmap createTextBitmap(Context context, String text, float fontSize) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
        int screenWidthDp = (int) (displayMetrics.widthPixels / density);
        int screenHeightDp = (int) (displayMetrics.heightPixels / density);

        boolean isLandscape = screenWidthDp > screenHeightDp;

        float densityAdjustment = getDensityAdjustment(densityDpi);
        float screenSizeAdjustment = getScreenSizeAdjustment(screenWidthDp);
        float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        float adjustedFontSize = MiscUtils.product5(fontSize, density, densityAdjustment,
                screenSizeAdjustment, orientationAdjustment);

        Paint paint = initializePaint(context, adjustedFontSize);
        Point dimensions = calculateTextDimensions(paint, text, adjustedFontSize, density);
        return createFinalBitmap(paint, text, dimensions, adjustedFontSize, densityDpi);
    }
}
