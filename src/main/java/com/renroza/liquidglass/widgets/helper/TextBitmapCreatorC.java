/*
 * Renders a text string into a transparent ARGB_8888 bitmap, with one line per
 * whitespace-separated word, stacked top to bottom and left aligned. createTextBitmap is the entry
 * point. It reads the display metrics and picks a density factor, a screen-width factor and an
 * orientation factor, then passes them with the requested size to MiscUtils.product5 to get the
 * Paint's text size. The Paint's color comes from a palette index, the night-mode flag and the
 * "material_you" preference, and its typeface comes from a font index. The same Paint and word
 * array are first measured to size the bitmap and then drawn, so the measuring and drawing steps
 * must keep identical padding and line-spacing rules.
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

public class TextBitmapCreatorC {

    /**
     * Density buckets in dpi, used as inclusive upper bounds by getDensityAdjustment.
     */
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    /**
     * Screen widths in dp, used as inclusive upper bounds by getScreenSizeAdjustment.
     */
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;


    /**
     * Orientation factors: 1.0 when the screen is at least as tall as it is wide, and 0.85 in
     * landscape.
     */
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;

    /**
     * Returns the factor of the first bucket whose upper bound the dpi does not exceed, so a value
     * on a boundary belongs to the lower bucket; for example, 420 dpi passes 320, lands in the 480
     * bucket and gives 1.10, while 641 dpi or more gives 1.20.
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
     * Bounds are inclusive; a screen 1080 px wide at density 2.625 is 411 dp, which exceeds 320
     * but not 480, giving 0.95.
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
     * Builds the Paint that is used both to measure and to draw, so any setting changed here
     * alters both the bitmap size and where the glyphs land.
     */
    private static Paint initializePaint(Context context, float adjustedFontSize, int selectedIndexFont, int selectedIndexColor, boolean isBold) {
        Paint paint = new Paint();
        paint.setTextSize(adjustedFontSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        if(isBold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setLinearText(true);
        setPaintColor(context, paint, selectedIndexColor);
        setPaintTypeface(context, paint, selectedIndexFont);
        return paint;
    }

    /**
     * Indexes 0 to 15 each select their own asset path; any other value, including a negative one,
     * falls to the default path, and the typeface is then looked up from WidgetTypefaceCache by
     * that path.
     */
    private static void setPaintTypeface(Context context, Paint paint, int index) {
        String fontPath;
        switch (index) {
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
                fontPath = "fonts/layer_1.ttf";
                break;
            case 14:
                fontPath = "fonts/layer_2.ttf";
                break;
            case 15:
                fontPath = "fonts/product_med.ttf";
                break;
            default:
                fontPath = "fonts/popins_medium.ttf";
                break;
        }
        paint.setTypeface(WidgetTypefaceCache.get(context, fontPath));
    }

    /**
     * For several indexes, the color resource depends on the "material_you" preference (false when
     * unset) and on whether the night bits of the current configuration's uiMode report night
     * mode.
     */
    private static void setPaintColor(Context context, Paint paint, int index) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

        int colorResId;
        switch (index) {
            case 0:
                colorResId = isMaterialYou ? (isNightMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you)
                                         : (isNightMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
                break;
            case 1:
                colorResId = isMaterialYou ? (isNightMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you)
                                         : (isNightMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light);
                break;
            case 2: // bgOn
                colorResId = R.color.bgOn;
                break;
            // Without Material You this color flips with the theme: night mode takes the light
            // inverse color and day mode takes the dark one.
            case 3: // Background Inverse
                colorResId = isMaterialYou ? R.color.bg
                                         : (isNightMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark);
                break;
            // Unlike index 3, this case ignores night mode and uses the light inverse color
            // whenever Material You is off.
            case 4:
                colorResId = isMaterialYou ? R.color.bg
                                         : R.color.bg_color_inverse_light;
                break;
            case 5: // Font Color
                colorResId = R.color.font;
                break;
            case 6: // Background Icon
                colorResId = R.color.bgIcon;
                break;
            case 7:
                colorResId = R.color.font2;
                break;
            case 8:
                colorResId = R.color.font3;
                break;
            case 9: // White
                colorResId = R.color.white;
                break;
            // Any index outside 0 to 9 uses the light variant of bg_color_2, whatever the theme or
            // preference.
            default:
                colorResId = R.color.bg_color_2_light; // Default cases
                break;
        }
        paint.setColor(context.getColor(colorResId));
    }

    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = Math.max(bounds.height(), Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));

        int paddingHorizontal = (int) (8 * density);
        int paddingVertical = (int) (12 * density);

        int width = (int) Math.ceil(paint.measureText(text) + paddingHorizontal * 2);
        int height = (int) Math.ceil(textHeight + paddingVertical * 2);

        return new Point(width, height);
    }

    private static int countNonEmptyLines(String[] lines) {
        int count = 0;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) count++;
        }
        return Math.max(1, count);
    }

    // Calculates dimensions for multi-line text
    private static Point calculateMultiLineTextDimensions(Paint paint, String[] lines, float density) {
        // Padding and spacing are given in dp and converted with the display density, then
        // truncated to whole pixels; density 2 gives 8 px horizontal padding, 12 px vertical
        // padding and 4 px line spacing.
        int paddingHorizontal = (int)(4 * density);
        int paddingVertical = (int)(6 * density);
        int lineSpacing = (int)(2 * density);

        // Each line gets the font's full ascent plus descent rather than its own glyph bounds, so
        // every row is the same height whatever characters it holds.
        float ascent = Math.abs(paint.getFontMetrics().ascent);
        float descent = Math.abs(paint.getFontMetrics().descent);
        float singleLineHeight = ascent + descent;

        // Find maximum line width
        int maxWidth = 0;
        // Width is the widest line plus both horizontal paddings; null and empty entries are
        // skipped, so if every entry is skipped the width stays 0 and the caller's 1 px floor
        // applies.
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                float lineWidth = paint.measureText(line);
                maxWidth = Math.max(maxWidth, (int)(Math.ceil(lineWidth + (paddingHorizontal * 2))));
            }
        }

        // Calculate total height
        int nonEmptyLines = 0;
        // This counts the same entries that the drawing loop draws, so the computed height matches
        // the rows drawn. With density 2, ascent 30 and descent 8, two lines give 38*2 + 4 + 12*2
        // = 104 px.
        for (String line : lines) {
            if (line != null && !line.isEmpty()) nonEmptyLines++;
        }
        
        // Add minimal spacing between lines
        float totalHeight = (singleLineHeight * nonEmptyLines) + (lineSpacing * (nonEmptyLines - 1)) + 
                           (paddingVertical * 2);

        return new Point(maxWidth, (int)Math.ceil(totalHeight));
    }

    // Creates a bitmap at natural size with the text centered
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDpi) {
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Calculate baseline
        float ascent = Math.abs(paint.getFontMetrics().ascent);
        float descent = Math.abs(paint.getFontMetrics().descent);
        float totalHeight = ascent + descent;
        float yPos = ((dimensions.y + totalHeight) / 2) - paint.getFontMetrics().descent;

        // Center text horizontally
        float xPos = (dimensions.x - paint.measureText(text)) / 2;
        
        canvas.drawText(text, xPos, yPos, paint);

        bitmap.setDensity(densityDpi);
        return bitmap;
    }

    // Helper for multi-line bitmap creation
    private static Bitmap createMultiLineBitmap(Paint paint, String[] lines, Point dimensions, int densityDpi) {
        // The bitmap size comes from calculateMultiLineTextDimensions, so the padding and spacing
        // recomputed below must equal the ones used there, or text is clipped or offset.
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float ascent = Math.abs(paint.getFontMetrics().ascent);
        float descent = Math.abs(paint.getFontMetrics().descent);
        float lineHeight = ascent + descent;
        // Density is derived here as densityDpi over 160, so these paddings match the measured
        // ones only while that ratio equals DisplayMetrics.density.
        float density = densityDpi / (float) MDPI;
        int paddingHorizontal = (int)(4 * density);
        int paddingVertical = (int)(6 * density);
        // Spacing is truncated to whole pixels before it is stored as a float, matching the int
        // spacing used when measuring.
        float lineSpacing = (int)(2 * density);

        // Start text near the top
        float y = ascent + paddingVertical;
        // The first baseline sits one ascent plus the 6 dp vertical padding below the top, and
        // every line starts at the 4 dp horizontal padding. Each line advances by ascent+descent
        // plus 2 dp.
        float x = paddingHorizontal;        // Left-aligned with small padding

        // Draw each line
        for (String line : lines) {
            // Null or empty entries neither draw nor advance y, which mirrors how the measuring
            // step skips them.
            if (line != null && !line.isEmpty()) {
                canvas.drawText(line, x, y, paint);
                y += lineHeight + lineSpacing;
            }
        }

        // Tagging the bitmap with the display's densityDpi keeps it from being rescaled when drawn
        // at that same density.
        bitmap.setDensity(densityDpi);
        return bitmap;
    }

    // Helper to split text into lines at whitespace: "AB CD" -> {"AB", "CD"}
    private static String[] formatTextWithLineBreak(String text) {
        // Trimming first keeps leading or trailing whitespace from producing an empty entry, and
        // \\s+ treats a run of spaces, tabs or newlines as one separator.
        String[] split = text.trim().split("\\s+");
        
        // If nothing is left, return a single space element to avoid a crash
        if (split.length == 0 || (split.length == 1 && split[0].isEmpty())) {
             // A single space counts as a non-empty line, so the returned array always holds at
             // least one entry that is measured and drawn.
             return new String[]{" "};
        }
        
        return split;
    }

    // Main method, renders the text with line breaks
    public static Bitmap createTextBitmap(Context context, String text, float fontSize, int selectedIndexFont, int selectedIndexColor, boolean isBold) {
        // Handle null or empty string
        if (text == null || text.trim().isEmpty()) {
            // Blank text becomes " ", which trims to nothing in the formatter and takes its
            // single-space fallback, giving one blank row instead of a zero-size bitmap.
            text = " "; // Use a single space instead of empty string
        }

        // All sizing comes from the current display metrics, so the same arguments can give
        // different bitmaps across devices and rotations.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
        // Pixel sizes are converted to dp and truncated; orientation compares these dp values, so
        // a square screen counts as portrait.
        int screenWidthDp = (int) (displayMetrics.widthPixels / density);
        int screenHeightDp = (int) (displayMetrics.heightPixels / density);

        boolean isLandscape = screenWidthDp > screenHeightDp;

        float densityAdjustment = getDensityAdjustment(densityDpi);
        float screenSizeAdjustment = getScreenSizeAdjustment(screenWidthDp);
        float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        // The requested size, the display density and the three factors go to MiscUtils.product5
        // to produce the Paint's text size in pixels.
        float adjustedFontSize = MiscUtils.product5(fontSize, density, densityAdjustment,
                screenSizeAdjustment, orientationAdjustment);

        Paint paint = initializePaint(context, adjustedFontSize, selectedIndexFont, selectedIndexColor, isBold);

        // Pass raw text directly to formatter and renderers
        String[] lines = formatTextWithLineBreak(text);
        Point dimensions = calculateMultiLineTextDimensions(paint, lines, density);
        
        // Ensure dimensions are valid (at least 1x1)
        dimensions.x = Math.max(1, dimensions.x);
        // Together with the line above, this floors both axes at 1 px, since Bitmap.createBitmap
        // throws for a zero or negative width or height.
        dimensions.y = Math.max(1, dimensions.y);

        return createMultiLineBitmap(paint, lines, dimensions, densityDpi);
    }
}
