/*
 * Renders a string into an ARGB bitmap in which each whitespace-separated word is painted in its
 * own colour. createTextBitmap is the entry point: it normalises input, scales the requested text
 * size by screen density, DPI bucket, screen width and orientation, and builds a Paint through
 * initializePaint, which resolves a typeface from an index. It then sizes the bitmap with
 * calculateTextDimensions and hands off to createFinalBitmap, which picks each word's colour
 * through setPaintColor. Every method is static and holds no state between calls; most failures
 * return null or fall back to default sizes, colours or typefaces instead of propagating.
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

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

/**
 * Stateless helper with only static members; callers use createTextBitmap and nothing else is
 * reachable from outside.
 */
public class TextBitmapCreatorColor {
    /**
     * DPI bucket upper bounds used by getDensityAdjustment, each compared inclusively; MDPI also
     * serves as the fallback density when the display reports none.
     */
    private static final int LDPI = 120;     // 0.75x DPI
    private static final int MDPI = 160;     // 1x DPI
    private static final int HDPI = 240;     // 1.5x DPI
    private static final int XHDPI = 320;    // 2x DPI
    private static final int XXHDPI = 480;   // 3x DPI
    private static final int XXXHDPI = 640;  // 4x DPI
    
    // Screen size constants in dp (density-independent pixels)
    private static final int SMALL_SCREEN = 320;
    /**
     * Width thresholds in dp for getScreenSizeAdjustment; NORMAL_SCREEN also substitutes for a
     * computed width or height of zero.
     */
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;
    
    // Default values
    private static final float DEFAULT_TEXT_SIZE = 14f;
    /**
     * Pixel floor for each bitmap side, and the substitute for any measured width or height that
     * comes out zero or negative.
     */
    private static final int MIN_DIMENSION = 50;
    private static final float DEFAULT_DENSITY = 1.0f;
    
    // Adjustment factors for different orientations
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    /**
     * Multiplied into the text size when the screen is wider than tall, shrinking landscape text
     * by 15 percent.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    
    /**
     * Calculate text dimensions for drawing
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        // Null or blank text, including the single space createTextBitmap substitutes, yields a
        // fixed 50x50 box without measuring.
        if (paint == null || text == null || text.trim().isEmpty()) {
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
        
        // A non-positive density would zero out the padding, so it is treated as 1x.
        if (density <= 0) {
            density = DEFAULT_DENSITY;
        }
        
        try {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Vertical padding of 12dp per side in pixels; horizontal padding below is 8dp per
            // side.
            int vTextPixel = (int) (density * 12f);
            
            // Takes the larger of the string's glyph bounds and the font's full ascent plus
            // descent, so short strings still get a full line height and match the baseline math
            // in createFinalBitmap.
            float textHeight = Math.max(bounds.height(),
                                       Math.abs(fm.ascent) + Math.abs(fm.descent));
            float textWidth = paint.measureText(text);
            
            textHeight = textHeight <= 0 ? MIN_DIMENSION : textHeight;
            textWidth = textWidth <= 0 ? MIN_DIMENSION : textWidth;
            
            int paddingHorizontal = (int) (density * 8f);
            // At density 2 with a text width of 100 and height of 30, this gives 100 + 32 = 132
            // wide and 30 + 48 = 78 high, both above the 50 floor.
            int bitmapWidth = (int) Math.ceil(textWidth + (paddingHorizontal * 2));
            int bitmapHeight = (int) Math.ceil(textHeight + (vTextPixel * 2));

            return new Point(Math.max(MIN_DIMENSION, bitmapWidth),
                    Math.max(MIN_DIMENSION, bitmapHeight));
                    
        } catch (Exception e) {
            // Any measuring failure degrades to the minimum box instead of aborting bitmap
            // creation.
            return new Point(MIN_DIMENSION, MIN_DIMENSION);
        }
    }

    /**
     * Create the final bitmap for drawing with colored words
     */
    private static Bitmap createFinalBitmap(Context context, Paint paint, String text, Point dimensions,
            int densityDpi, int[] colorIndices) {
        // Guards against a zero-sized bitmap, which Bitmap.createBitmap rejects; createTextBitmap
        // already checks dimensions, but this keeps the method usable on its own.
        if (context == null || paint == null || text == null || dimensions == null 
            || dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }
        
        int finalDensity = densityDpi <= 0 ? MDPI : densityDpi;
        
        try {
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            
            // Get font metrics for positioning
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Uses font metrics rather than glyph bounds so the baseline does not shift with which
            // letters a string contains.
            float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            textHeight = textHeight <= 0 ? dimensions.y * 0.7f : textHeight;
            
            // Centres the line box vertically and steps back by the descent to reach the baseline:
            // with a height of 78, a line height of 30 and a descent of 7, the baseline is (78 +
            // 30) / 2 - 7 = 47.
            float yPosition = (dimensions.y + textHeight) / 2f - fm.descent;
            // A negative baseline would draw above the bitmap, so it is pinned at 70 percent of
            // the height instead.
            yPosition = yPosition < 0 ? dimensions.y * 0.7f : yPosition;
            
            // Split text into words and draw each with a different color
            String[] words = text.split("\\s+");
            float totalTextWidth = 0;
            
            // Calculate total text width to center it
            for (String word : words) {
                // Each word is measured with one trailing space, the same advance the draw loop
                // uses, so the centring width equals the horizontal space actually consumed.
                totalTextWidth += paint.measureText(word + " "); // Include space in measurement
            }
            totalTextWidth = totalTextWidth <= 0 ? MIN_DIMENSION : totalTextWidth;
            
            float startX = 0;
            // When the words are wider than the bitmap, drawing starts at the left edge and
            // anything past the right edge is clipped.
            if (dimensions.x > totalTextWidth) {
                startX = (dimensions.x - totalTextWidth) / 2f;
            }
            
            // Create a copy of the paint for drawing
            Paint wordPaint = new Paint(paint);
            
            // Draw each word with a different color
            float currentX = startX;
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                // Leading whitespace makes split return an empty first token; it is skipped but
                // still advances i, so colours follow token position rather than drawn-word count.
                if (word.isEmpty()) continue;
                
                // Set color for this word, cycling through the available colors
                int colorIndex = colorIndices[i % colorIndices.length];
                setPaintColor(context, wordPaint, colorIndex);
                
                // Draw the word
                canvas.drawText(word, currentX, yPosition, wordPaint);
                
                // Move to next position (word width + space)
                currentX += paint.measureText(word + " ");
            }
            
            // Tags the bitmap with the screen's DPI so views that draw it scale its pixels
            // relative to that density.
            bitmap.setDensity(finalDensity);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Main method to create a bitmap with colored words from the given text
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSizePixel, 
        int fontIndex, int[] colorIndices, boolean isBold) {
        
        if (context == null) {
            return null;
        }
        
        // Validate input
        final String drawText = (text == null || text.trim().isEmpty()) ? " " : text;
        final float textSize = textSizePixel <= 0 ? DEFAULT_TEXT_SIZE : textSizePixel;
        
        // Default colors if none provided
        int[] effectiveColorIndices = colorIndices;
        if (colorIndices == null || colorIndices.length == 0) {
            // Default palette of nine indices, each matching one of cases 20 to 28 in
            // setPaintColor.
            effectiveColorIndices = new int[] { 20, 21, 22, 23, 24, 25, 26, 27, 28 }; // Blue, DarkBlue, Pink, Purple, Red, Orange, Yellow, Green, Teal
        }
        
        // Get screen metrics
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density <= 0 ? DEFAULT_DENSITY : displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi > 0 ? displayMetrics.densityDpi : MDPI;
        // Converts pixels to dp: a 1080-pixel-wide screen at density 2.625 is 411dp wide.
        int widthDp = (int)(displayMetrics.widthPixels / density);
        int heightDp = (int)(displayMetrics.heightPixels / density);
        widthDp = widthDp > 0 ? widthDp : NORMAL_SCREEN;
        heightDp = heightDp > 0 ? heightDp : NORMAL_SCREEN;
        
        // Determine orientation
        boolean isLandscape = widthDp > heightDp;
        
        // Calculate final text size with adjustments
        float densityAdjustment = getDensityAdjustment(densityDpi);
        float screenSizeAdjustment = getScreenSizeAdjustment(widthDp);
        float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;
        
        // For a 14px request at density 2.625, 420 dpi and 411dp portrait width, the factors
        // passed are 14, 2.625, 1.1, 0.95 and 1.0.
        float finalTextSize = MiscUtils.product5(textSize, density, densityAdjustment, screenSizeAdjustment, orientationAdjustment);
        // A non-positive result falls back to the default size scaled by density alone, skipping
        // the other adjustments.
        finalTextSize = finalTextSize <= 0 ? (DEFAULT_TEXT_SIZE * density) : finalTextSize;
        
        // Create paint for text rendering
        Paint paint = initializePaint(context, finalTextSize, fontIndex, isBold);
        if (paint == null) {
            return null;
        }
        
        // Calculate dimensions
        Point dimensions = calculateTextDimensions(paint, drawText, density);
        // calculateTextDimensions never returns below 50x50, so this check only matters if that
        // contract changes.
        if (dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) {
            return null;
        }
        
        // Create the final bitmap with colored words
        return createFinalBitmap(context, paint, drawText, dimensions, densityDpi, effectiveColorIndices);
    }
    
    /**
     * Get density adjustment factor based on DPI
     */
    private static float getDensityAdjustment(int densityDpi) {
        // Each bound is inclusive: 420 dpi falls in the XXHDPI branch and gets 1.1, while 560 dpi
        // exceeds every bound and gets 1.2.
        return densityDpi <= LDPI ? 0.75f :
               densityDpi <= MDPI ? 0.80f :
               densityDpi <= HDPI ? 0.90f :
               densityDpi <= XHDPI ? 1.1f :
               densityDpi <= XXHDPI ? 1.1f : 1.2f;
    }
    
    /**
     * Get screen size adjustment factor based on width
     */
    private static float getScreenSizeAdjustment(int widthDp) {
        // Buckets by dp width only: 411dp is at most NORMAL_SCREEN and gets 0.95; anything above
        // 720dp gets 1.1.
        return widthDp <= SMALL_SCREEN ? 0.85f :
               widthDp <= NORMAL_SCREEN ? 0.95f :
               widthDp <= LARGE_SCREEN ? 1.0f : 1.1f;
    }
    
    /**
     * Initialize paint with text style
     */
    private static Paint initializePaint(Context context, float textSize, int fontIndex, boolean isBold) {
        // Returning null here makes createTextBitmap return null, so a non-positive size never
        // reaches Paint.
        if (context == null || textSize <= 0) {
            return null;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        if (isBold) {
            // Fake bold is a synthesised stroke layered on whichever typeface setPaintTypeface
            // picks, so it also thickens fonts that are already bold.
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setLinearText(true);
        // Typeface is set last; setPaintTypeface falls back to Typeface.DEFAULT itself, so the
        // returned paint always has a usable typeface.
        setPaintTypeface(context, paint, fontIndex);
        return paint;
    }
    
    /**
     * Set color on paint based on color index
     */
    private static void setPaintColor(Context context, Paint paint, int colorIndex) {
        if (context == null || paint == null) {
            return;
        }
        try {
            // Preferences and the night-mode flag are read again on every call, which means once
            // per drawn word.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Masks uiMode down to its night bits, so only an explicit night-yes setting counts as
            // dark.
            boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);

            // Text color
            int resId = R.color.bg_color_2_light; // Default fallback
            switch (colorIndex) {
                // Only cases 0 and 1 depend on both dark mode and the material_you preference;
                // case 4 depends on material_you alone, and every other case maps to one fixed
                // resource.
                case 0: // color_2
                    if (materialYou) {
                        resId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        resId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    }
                    break;
                case 1: // color_3
                    if (materialYou) {
                        resId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    } else {
                        resId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    }
                    break;
                case 2: // bgOn
                    resId = R.color.bgOn;
                    break;
                case 3: // bg
                    resId = R.color.bg;
                    break;
                case 4: // invertedColor
                    if (materialYou) {
                        resId = R.color.bg;
                    } else {
                        resId = R.color.bg_color_inverse_light;
                    }
                    break;
                case 5: // font
                    resId = R.color.font;
                    break;
                case 6: // bg_icon
                    resId = R.color.bgIcon;
                    break;
                case 7: // font2
                    resId = R.color.font2;
                    break;
                case 8: // font3
                    resId = R.color.font3;
                    break;
                case 9: // buttonIcons
                    resId = R.color.buttonIcons;
                    break;
                case 10: // buttonIcons2
                    resId = R.color.buttonIcons2;
                    break;
                case 11: // fontFixed
                    resId = R.color.fontFixed;
                    break;
                case 12: // button
                    resId = R.color.button;
                    break;
                case 13: // button2
                    resId = R.color.button2;
                    break;
                case 14: // minute
                    resId = R.color.minute;
                    break;
                case 15: // fixa
                    resId = R.color.fixa;
                    break;
                case 16: // black
                    resId = R.color.black;
                    break;
                case 17: // white
                    resId = R.color.white;
                    break;
                case 18: // white65
                    resId = R.color.white65;
                    break;
                case 19: // white50
                    resId = R.color.white50;
                    break;
                case 20: // Blue
                    resId = R.color.Blue;
                    break;
                case 21: // DarkBlue
                    resId = R.color.DarkBlue;
                    break;
                case 22: // Pink
                    resId = R.color.Pink;
                    break;
                case 23: // Purple
                    resId = R.color.Purple;
                    break;
                case 24: // Red
                    resId = R.color.Red;
                    break;
                case 25: // Orange
                    resId = R.color.Orange;
                    break;
                case 26: // Yellow
                    resId = R.color.Yellow;
                    break;
                case 27: // Green
                    resId = R.color.Green;
                    break;
                case 28: // Teal
                    resId = R.color.Teal;
                    break;
                case 29: // white25
                    resId = R.color.white25;
                    break;
            }
            // Context.getColor throws for an unknown resource id, which the catch below turns into
            // black text.
            paint.setColor(context.getColor(resId));
        } catch (Exception e) {
            paint.setColor(Color.BLACK); // Fallback color
        }
    }
    
    /**
     * Set typeface on paint based on font index
     */
    private static void setPaintTypeface(Context context, Paint paint, int fontIndex) {
        if (context == null || paint == null) {
            return;
        }
        
        try {
            Typeface typefaceNew;
            // Also used for fontIndex 1 and for any index outside 0 to 47, since the switch has no
            // case for those.
            String selectedFont = "fonts/poppins_medium.ttf"; // Default font
            
            switch (fontIndex) {
                case 0: selectedFont = "fonts/popins_bold.ttf"; break;
                case 2: selectedFont = "fonts/popins_thin.ttf"; break;
                case 3: selectedFont = "fonts/poppins_extra_light.ttf"; break;
                case 4: selectedFont = "fonts/nothing_5_7.ttf"; break;
                case 5: selectedFont = "fonts/poppins_regular.ttf"; break;
                case 6: selectedFont = "fonts/glimmer_of_light.otf"; break;
                case 7: selectedFont = "fonts/robot_reg.ttf"; break;
                case 8: selectedFont = "fonts/arrow_ns.ttf"; break;
                case 9: selectedFont = "fonts/arrow_nr.ttf"; break;
                case 10: selectedFont = "fonts/ntype_mono.otf"; break;
                case 11: selectedFont = "fonts/ntype_.otf"; break;
                case 12: selectedFont = "fonts/arrow_shape_f.ttf"; break;
                case 13: selectedFont = "fonts/layer_1.ttf"; break;
                case 14: selectedFont = "fonts/layer_2.ttf"; break;
                case 15: selectedFont = "fonts/product_med.ttf"; break;
                case 16: selectedFont = "fonts/prod_sans_reg.ttf"; break;
                case 17: selectedFont = "fonts/e1.ttf"; break;
                case 18: selectedFont = "fonts/e2.ttf"; break;
                case 19: selectedFont = "fonts/d1.ttf"; break;
                case 20: selectedFont = "fonts/d2.ttf"; break;
                case 21: selectedFont = "fonts/g1.ttf"; break;
                case 22:
                    selectedFont = "fonts/kingdom.ttf";
                    break;
                case 23: selectedFont = "fonts/product_sans_bold.ttf"; break;
                case 24: selectedFont = "fonts/product_sans_thin.ttf"; break;
                case 25: selectedFont = "fonts/h1.ttf"; break;
                case 26: selectedFont = "fonts/c1.ttf"; break;
                case 27: selectedFont = "fonts/joker.otf"; break;
                case 28: selectedFont = "fonts/modak.ttf"; break;
                case 29: selectedFont = "fonts/rotation.ttf"; break;
                case 30: selectedFont = "fonts/Dealyo.ttf"; break;
                case 31: selectedFont = "fonts/MrsSheppards-Regular.ttf"; break;
                case 32: selectedFont = "fonts/k1.ttf"; break;
                case 33: selectedFont = "fonts/j1.ttf"; break;
                case 34: selectedFont = "fonts/bebas__.ttf"; break;
                case 35: selectedFont = "fonts/caramel and vanilla.ttf"; break;
                case 36: selectedFont = "fonts/cliquelly.ttf"; break;
                case 37: selectedFont = "fonts/Muthiara demo version.otf"; break;
                case 38: selectedFont = "fonts/phantomstormhalf.ttf"; break;
                case 39: selectedFont = "fonts/cq mono.otf"; break;
                case 40: selectedFont = "fonts/I1.ttf"; break;
                case 41: selectedFont = "fonts/i2.ttf"; break;
                case 42: selectedFont = "fonts/glass houses.ttf"; break;
                case 43: selectedFont = "fonts/m1.ttf"; break;
                case 44: selectedFont = "fonts/ma1.ttf"; break;
                case 45: selectedFont = "fonts/clock-classic.ttf"; break;
                case 46: selectedFont = "fonts/new.ttf"; break;
                case 47: selectedFont = "fonts/productsans-black.ttf"; break;
            }
            
            // A null typeface from WidgetTypefaceCache.get selects the platform default instead of
            // leaving the paint's previous typeface in place.
            typefaceNew = WidgetTypefaceCache.get(context, selectedFont);
            if (typefaceNew != null) {
                paint.setTypeface(typefaceNew);
            } else {
                paint.setTypeface(Typeface.DEFAULT);
            }
            
        } catch (Exception e) {
            // Any failure while resolving the font, such as a missing asset, falls back to the
            // platform default typeface.
            paint.setTypeface(Typeface.DEFAULT);
        }
    }
}
