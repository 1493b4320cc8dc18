/*
 * Renders a string, or a left and right pair of strings, into an ARGB_8888 bitmap sized to the
 * text, so widgets can show the text as an image. Both public entry points first scale the
 * requested size from the display metrics, using a density bucket factor, a width bucket factor
 * and an orientation factor. They then build Paint objects: color comes from a switch that reads
 * preferences and night mode, and the typeface comes from a font-index switch. The single-text
 * path measures, sizes and centres the text through separate helpers, while the split path
 * measures and draws both halves inline, side by side. Bad input or a caught exception yields the
 * placeholder from createFallbackBitmap.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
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

public class TextBitmapCreatorTD {
    private static final String TAG = "TextBitmapCreatorTD";
    /**
     * Lower bounds for computed bitmap sizes, because Bitmap.createBitmap throws on a zero or
     * negative width or height.
     */
    private static final int MIN_WIDTH = 1;
    private static final int MIN_HEIGHT = 1;
    
    // Screen density buckets
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen size buckets in DP
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // Adjustment factors
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;

    /**
     * Maps densityDpi to a size factor by bucket upper bounds, checked in ascending order so the
     * first bound not exceeded wins. For example, 420 dpi is above 320 but within 480, giving
     * 1.10, and anything above 480 gets 1.20.
     */
    private static float getDensityAdjustment(int densityDPI) {
        if (densityDPI <= LDPI) return 0.75f;
        if (densityDPI <= MDPI) return 0.80f;
        if (densityDPI <= HDPI) return 0.90f;
        if (densityDPI <= XHDPI) return 1.10f;
        if (densityDPI <= XXHDPI) return 1.10f;
        return 1.20f;
    }

    /**
     * Maps the current width in dp to a factor, so rotating the same device can change the bucket.
     * A 411 dp portrait width falls in the up-to-480 bucket and gets 0.95, while widths above 720
     * get 1.10.
     */
    private static float getScreenSizeAdjustment(int actualWidthDP) {
        if (actualWidthDP <= SMALL_SCREEN) return 0.85f;
        if (actualWidthDP <= NORMAL_SCREEN) return 0.95f;
        if (actualWidthDP <= LARGE_SCREEN) return 1.00f;
        return 1.10f;
    }

    /**
     * fontIndex and colorIndex select entries in setPaintTypeface and setPaintColor, and
     * isSemiBold turns on fake bold. The result is the text centred in a padded bitmap tagged with
     * the screen density.
     */
    public static Bitmap createTextBitmap(Context context, String text, float desiredTextSize, 
                                        int fontIndex, int colorIndex, boolean isSemiBold) {
        // Whitespace-only text counts as invalid here, whereas the split variant accepts one blank
        // side.
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid input parameters for createTextBitmap");
            return createFallbackBitmap();
        }

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float scale = metrics.density;
            final int densityDPI = metrics.densityDpi;
            
            // A zero density would make the dp division below infinite and a negative one would
            // flip signs, so 1.0 is used instead.
            if (scale <= 0) {
                Log.w(TAG, "Invalid density: " + scale);
                scale = 1.0f;
            }
            
            // Pixel sizes are converted to dp. For example, 1080 x 2400 px at density 2.625 gives
            // 411 x 914 dp, which is portrait, so the orientation factor stays 1.0.
            int actualWidthDP = (int)(metrics.widthPixels / scale);
            int actualHeightDP = (int)(metrics.heightPixels / scale);
            boolean isLandscape = actualWidthDP > actualHeightDP;
            
            final float densityFactor = getDensityAdjustment(densityDPI);
            final float widthFactor = getScreenSizeAdjustment(actualWidthDP);
            final float orientationFactor = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;
            
            // The requested size, screen density and the three bucket factors are combined through
            // MiscUtils.product5, and the result goes to Paint.setTextSize, which works in pixels.
            float adjustedTextSize = MiscUtils.product5(desiredTextSize, scale, densityFactor, widthFactor, orientationFactor);
            // Any result below 1 px, including zero or negative sizes, is replaced by 12 px rather
            // than raised to 1.
            adjustedTextSize = adjustedTextSize < 1.0f ? 12.0f : adjustedTextSize; // Minimum text size
            
            Paint paint = initializePaint(context, adjustedTextSize, fontIndex, colorIndex, isSemiBold);
            // The returned dimensions already include the padding on each side, and
            // createFinalBitmap centres the text within exactly this size.
            Point dimensions = calculateTextDimensions(paint, text, scale);
            
            if (dimensions.x <= 0 || dimensions.y <= 0) {
                Log.w(TAG, "Invalid dimensions calculated: " + dimensions.x + "x" + dimensions.y);
                return createFallbackBitmap();
            }
            
            return createFinalBitmap(paint, text, dimensions, densityDPI);
        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Draws leftText and rightText on one row, each with its own font, color and weight but the
     * same adjusted size. The right text starts where the left advance ends, and there is no
     * horizontal padding, so the width is just the two advances combined.
     */
    public static Bitmap createSplitTextBitmap(Context context, String leftText, String rightText, 
                                             float desiredTextSize, int leftFontIndex, int rightFontIndex, 
                                             int leftColorIndex, int rightColorIndex, boolean leftIsSemiBold, 
                                             boolean rightIsSemiBold) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return createFallbackBitmap();
        }

        // Handle null strings
        if (leftText == null) leftText = "";
        // Null sides become empty, so either side may be absent while the other is still drawn.
        if (rightText == null) rightText = "";
        
        // Return fallback if both strings are empty
        if (leftText.trim().isEmpty() && rightText.trim().isEmpty()) {
            Log.w(TAG, "Both text strings are empty");
            return createFallbackBitmap();
        }
        
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float scale = metrics.density;
            final int densityDPI = metrics.densityDpi;
            
            if (scale <= 0) {
                Log.w(TAG, "Invalid density: " + scale);
                scale = 1.0f;
            }
            
            int actualWidthDP = (int)(metrics.widthPixels / scale);
            int actualHeightDP = (int)(metrics.heightPixels / scale);
            boolean isLandscape = actualWidthDP > actualHeightDP;
            
            final float densityFactor = getDensityAdjustment(densityDPI);
            final float widthFactor = getScreenSizeAdjustment(actualWidthDP);
            final float orientationFactor = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;
            
            float adjustedTextSize = MiscUtils.product5(desiredTextSize, scale, densityFactor, widthFactor, orientationFactor);
            adjustedTextSize = adjustedTextSize < 1.0f ? 12.0f : adjustedTextSize;
            
            Paint leftPaint = initializePaint(context, adjustedTextSize, leftFontIndex, leftColorIndex, leftIsSemiBold);
            Paint rightPaint = initializePaint(context, adjustedTextSize, rightFontIndex, rightColorIndex, rightIsSemiBold);
            
            if (leftPaint == null || rightPaint == null) {
                Log.e(TAG, "Failed to initialize paint objects");
                return createFallbackBitmap();
            }
            
            Rect leftBounds = new Rect();
            Rect rightBounds = new Rect();
            
            leftPaint.getTextBounds(leftText, 0, leftText.length(), leftBounds);
            rightPaint.getTextBounds(rightText, 0, rightText.length(), rightBounds);
            
            // Advance widths rather than ink bounds are used, so the right text begins exactly
            // where the next glyph after the left text would go; an empty side contributes 0.
            float leftWidth = leftText.isEmpty() ? 0 : leftPaint.measureText(leftText);
            float rightWidth = rightText.isEmpty() ? 0 : rightPaint.measureText(rightText);
            float totalWidth = leftWidth + rightWidth;
            
            Paint.FontMetrics leftMetrics = leftPaint.getFontMetrics();
            Paint.FontMetrics rightMetrics = rightPaint.getFontMetrics();
            
            // Ascent is negative above the baseline, so absolute values are summed to get each
            // font's line height, and the taller line decides the bitmap height.
            float leftHeight = Math.abs(leftMetrics.ascent) + Math.abs(leftMetrics.descent);
            float rightHeight = Math.abs(rightMetrics.ascent) + Math.abs(rightMetrics.descent);
            float height = Math.max(leftHeight, rightHeight);
            
            // Covers fonts that report zero metrics by using the text size itself as the line
            // height.
            if (height <= 0) height = adjustedTextSize;
            
            // At density 2.625 this is (int) 31.5 = 31 px above and below. Only a density under
            // 1/12 would cast to 0, which the floor of 1 covers.
            int padding = (int)(12 * scale); // Vertical padding only
            padding = padding < 1 ? 1 : padding;
            
            // For example, advances of 120.4 and 80.3 give ceil(200.7) = 201 px wide, and a 70.2
            // px line with 31 px padding gives ceil(132.2) = 133 px tall.
            int bitmapWidth = (int)Math.ceil(totalWidth);
            int bitmapHeight = (int)Math.ceil(height + (padding * 2));
            
            bitmapWidth = Math.max(bitmapWidth, MIN_WIDTH);
            bitmapHeight = Math.max(bitmapHeight, MIN_HEIGHT);
            
            Log.d(TAG, "Creating bitmap with dimensions: " + bitmapWidth + "x" + bitmapHeight);
            
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            
            if (!leftText.isEmpty()) {
                float leftX = 0;
                // Places the baseline so this side's own line box is centred: with height 133,
                // line height 70.2 and descent 15, the baseline is (133 + 70.2) / 2 - 15 = 86.6.
                // Each side is centred on its own, so fonts with different metrics can sit on
                // different baselines.
                float leftY = (bitmapHeight + leftHeight) / 2 - leftMetrics.descent;
                canvas.drawText(leftText, leftX, leftY, leftPaint);
            }
            
            if (!rightText.isEmpty()) {
                // The right text starts at the left advance, which is 0 when the left side is
                // empty.
                float rightX = leftWidth;
                float rightY = (bitmapHeight + rightHeight) / 2 - rightMetrics.descent;
                canvas.drawText(rightText, rightX, rightY, rightPaint);
            }
            
            // Tags the bitmap with the screen's densityDpi, so density-based scaling treats its
            // pixels as native to this display.
            bitmap.setDensity(densityDPI);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating split text bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Builds the text Paint: size, anti-aliasing, subpixel positioning, optional fake bold, linear
     * text, then color and typeface. setPaintColor and setPaintTypeface catch their own
     * exceptions, so this fallback only covers failures in the basic Paint setup. It returns a
     * black paint of the given size, or 12 px when that size is not positive.
     */
    private static Paint initializePaint(Context context, float textSize, int fontIndex, 
                                       int colorIndex, boolean isSemiBold) {
        try {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            
            // Fake bold thickens the strokes of whichever typeface is set later, so it stacks on
            // top of the chosen font rather than picking a heavier file.
            if (isSemiBold) {
                // Set semi-bold using fake bold as a fallback
                paint.setFakeBoldText(true);
            } else {
                paint.setFakeBoldText(false);
            }
            
            // Linear text lets glyphs scale smoothly with the text size instead of snapping to
            // hinted sizes.
            paint.setLinearText(true);
            
            // Both color and typeface must be set before returning, because callers measure with
            // this paint immediately, and the typeface changes the widths.
            setPaintColor(context, paint, colorIndex);
            setPaintTypeface(context, paint, fontIndex);
            
            return paint;
        } catch (Exception e) {
            Log.e(TAG, "Error initializing paint", e);
            // Return basic paint as fallback
            Paint fallbackPaint = new Paint();
            fallbackPaint.setTextSize(textSize > 0 ? textSize : 12);
            fallbackPaint.setAntiAlias(true);
            fallbackPaint.setColor(Color.BLACK);
            return fallbackPaint;
        }
    }

    /**
     * Sizes a single-text bitmap: the advance plus horizontal padding on both sides, by the larger
     * of ink height and line height plus vertical padding. At density 2.625 the padding is 21 px
     * and 31 px, so a 200.4 px advance gives ceil(242.4) = 243 px wide.
     */
    private static Point calculateTextDimensions(Paint paint, String text, float scale) {
        try {
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            Paint.FontMetrics fm = paint.getFontMetrics();
            
            int hPadding = (int)(8 * scale); // Horizontal padding
            int vPadding = (int)(12 * scale); // Vertical padding
            
            hPadding = hPadding < 1 ? 1 : hPadding;
            vPadding = vPadding < 1 ? 1 : vPadding;
            
            // Taking the larger value keeps glyphs that overhang the font's ascent or descent
            // inside the bitmap, and the text size covers zero metrics.
            float textHeight = Math.max(textBounds.height(), Math.abs(fm.ascent) + Math.abs(fm.descent));
            if (textHeight <= 0) textHeight = paint.getTextSize();
            
            int bitmapWidth = (int)Math.ceil(paint.measureText(text) + (hPadding * 2));
            int bitmapHeight = (int)Math.ceil(textHeight + (vPadding * 2));
            
            // Ensure minimum dimensions
            bitmapWidth = Math.max(bitmapWidth, MIN_WIDTH);
            bitmapHeight = Math.max(bitmapHeight, MIN_HEIGHT);
            
            return new Point(bitmapWidth, bitmapHeight);
        } catch (Exception e) {
            Log.e(TAG, "Error calculating text dimensions", e);
            // This fixed size is used when measuring throws, and it matches the 100x50
            // placeholder.
            return new Point(100, 50); // Safe fallback dimensions
        }
    }

    /**
     * Draws the text centred both ways in a bitmap of exactly the given size.
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDPI) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint.FontMetrics fm = paint.getFontMetrics();
            
            float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            // Centres the ascent-to-descent box vertically: for height 133, line height 70.2 and
            // descent 15, the baseline is 86.6. x centres the advance, which with symmetric
            // padding equals the horizontal padding.
            float y = ((dimensions.y + textHeight) / 2) - fm.descent;
            float x = (dimensions.x - paint.measureText(text)) / 2;
            
            canvas.drawText(text, x, y, paint);
            bitmap.setDensity(densityDPI);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating final bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * The placeholder is a 100x50 bitmap with a short black label at 12 px, with no density tag.
     * If even that throws, a blank 1x1 bitmap is the last result.
     */
    private static Bitmap createFallbackBitmap() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setAntiAlias(true);
            canvas.drawText("Error", 10, 30, paint);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Even fallback bitmap creation failed", e);
            // Last resort: return minimal 1x1 bitmap
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Picks a color resource by colorIndex, using the material_you preference and the night bit of
     * the current configuration. Indexes 0 and 1 depend on both; 3 uses bg with the flag, and
     * otherwise the _inverse_light resource in dark mode and _inverse_dark in light mode; 4
     * depends only on the flag; the rest are fixed. Indexes outside 0 to 22 keep bg_color_2_light,
     * and any failure sets black.
     */
    private static void setPaintColor(Context context, Paint paint, int colorIndex) {
        try {
            SharedPreferences sharedPrefs = 
                    PreferenceManager.getDefaultSharedPreferences(context);
            
            // Masking uiMode isolates the night bits, so an undefined night mode counts as light
            // here.
            int nightMode = context.getResources().getConfiguration().uiMode & 
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkMode = nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
            
            boolean materialYou = sharedPrefs.getBoolean("material_you", false);
            int colorResId = R.color.bg_color_2_light; // Default fallback
            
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
                case 2:
                    colorResId = R.color.bgOn;
                    break;
                case 3:
                    if (materialYou) {
                        colorResId = R.color.bg;
                    } else {
                        colorResId = isDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark;
                    }
                    break;
                case 4:
                    if (materialYou) {
                        colorResId = R.color.bg;
                    } else {
                        colorResId = R.color.bg_color_inverse_light;
                    }
                    break;
                case 5:
                    colorResId = R.color.font;
                    break;
                case 6:
                    colorResId = R.color.bgIcon;
                    break;
                case 7:
                    colorResId = R.color.font2;
                    break;
                case 8:
                    colorResId = R.color.font3;
                    break;
                case 9:
                    colorResId = R.color.buttonIcons;
                    break;
                case 10:
                    colorResId = R.color.buttonIcons2;
                    break;
                case 11:
                    colorResId = R.color.fontFixed;
                    break;
                case 12:
                    colorResId = R.color.button;
                    break;
                case 13:
                    colorResId = R.color.button2;
                    break;
                case 14:
                    colorResId = R.color.minute;
                    break;
                case 15:
                    colorResId = R.color.white65;
                    break;
                case 16:
                    colorResId = R.color.white;
                    break;
                case 17:
                    colorResId = R.color.white30;
                    break;
                case 18:
                    colorResId = R.color.white50;
                    break;
                case 19:
                    colorResId = R.color.white20;
                    break;
                case 20:
                    colorResId = R.color.white25;
                    break;
                case 21:
                    colorResId = R.color.white35;
                    break;
                case 22:
                    colorResId = R.color.white45;
                    break;
            }
            // Context.getColor resolves the resource under the current configuration and theme, so
            // night-qualified color resources also follow dark mode.
            paint.setColor(context.getColor(colorResId));
        } catch (Exception e) {
            Log.e(TAG, "Error setting paint color", e);
            // Set a default color (black)
            paint.setColor(Color.BLACK);
        }
    }

    /**
     * Maps fontIndex to a font asset path and sets the typeface returned by
     * WidgetTypefaceCache.get. Index 1, negative values and anything above 26 all fall to the
     * default medium font, and any exception falls back to Typeface.DEFAULT.
     */
    private static void setPaintTypeface(Context context, Paint paint, int fontIndex) {
        try {
            String fontPath;
            switch (fontIndex) {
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
                case 24: fontPath = "fonts/selma-medium.ttf"; break;
                case 25: fontPath = "fonts/godplan.otf"; break;
                case 26: fontPath = "fonts/Renroza43.ttf"; break;
                default: fontPath = "fonts/poppins_medium.ttf";
            }
            paint.setTypeface(WidgetTypefaceCache.get(context, fontPath));
        } catch (Exception e) {
            Log.e(TAG, "Error setting typeface, using default", e);
            paint.setTypeface(Typeface.DEFAULT);
        }
    }
}
