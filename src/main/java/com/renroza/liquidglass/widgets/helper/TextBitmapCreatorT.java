/*
 * Renders a string into a transparent bitmap one character at a time, giving each character a
 * color picked by index from an int array. createTextBitmap reads the display metrics and derives
 * density, screen-width and orientation factors, then passes them with the base size to
 * MiscUtils.computeTextSize. It builds a Paint with a font chosen by index, sizes the bitmap from
 * the summed per-character advances plus padding, and draws the characters centred. Each color
 * lookup reads the default SharedPreferences and the night-mode flag at call time, so the output
 * follows the current theme and the "material_you" preference.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

/**
 * Holds only static helpers and no fields beyond constants; each call builds its own Paint and
 * bitmap.
 */
public class TextBitmapCreatorT {

    // Resolution density constants
    private static final int LDPI = 120;
    /**
     * These act as inclusive upper bounds in getDensityAdjustment; a dpi of 200, for example,
     * passes MDPI and takes the HDPI factor 0.90.
     */
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Orientation adjustment factors
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    /**
     * Applied when the width in dp exceeds the height, shrinking text by 15%; a square screen
     * counts as portrait.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;

    // Screen widths in dp
    private static final int SMALL_SCREEN = 320;
    /**
     * Inclusive upper bounds on screen width in dp for getScreenSizeAdjustment; any width above
     * LARGE_SCREEN gets 1.10.
     */
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    /**
     * Measures the total advance width and height of the text, plus padding.
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // measure total advance of each char
        float advanceW = 0f;
        // Each UTF-16 char is measured alone and the advances are summed, matching how
        // createFinalBitmap steps x, so the drawn run fits the measured width.
        for (char c : text.toCharArray()) {
            advanceW += paint.measureText(String.valueOf(c));
        }

        // measure exact vertical extents
        float top = Math.abs(metrics.ascent);
        float bot = Math.abs(metrics.descent);

        // Padding is 8 dp per side horizontally and 12 dp per side vertically, each truncated to
        // whole pixels before doubling; at density 2.75 that is 22 px and 33 px, adding 44 and 66.
        // Empty text still yields a 44 px wide bitmap.
        int textWidth = (int) Math.ceil(advanceW + 2 * ((int) (8 * density)));
        int textHeight = (int) Math.ceil((bot + top) + 2 * ((int) (12 * density)));
        return new Point(textWidth, textHeight);
    }

    /**
     * Creates the final bitmap and renders text onto it.
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int dpi, Context context,
                                            int[] colors) {
        // ARGB_8888 starts fully transparent, so only the glyphs end up opaque.
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // total advance of text
        float totalW = 0f;
        for (char c : text.toCharArray()) {
            totalW += paint.measureText(String.valueOf(c));
        }

        // vertical extents
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = Math.abs(metrics.ascent);
        float bot = Math.abs(metrics.descent);
        float totalH = (top + bot);

        // Centres the ascent-plus-descent box vertically and converts its bottom edge to a
        // baseline. With height 100, ascent 30 and descent 8: y = (100 + 38) / 2 - 8 = 61, so
        // glyphs span 31 to 69, leaving 31 px above and below.
        float y = ((float) dimensions.y + totalH) / 2 - metrics.descent;
        // Because the width came from the same summed advance, this offset equals the horizontal
        // padding plus any fraction added by the ceiling.
        float x = ((float) dimensions.x - totalW) / 2;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
                    // Characters beyond the end of colors fall back to index 0; colors itself must
                    // not be null or colors.length throws.
                    int i1 = 0;
            if (i < colors.length){
                 i1 = colors[i];
            }
            // Looks up preferences and configuration again for every character.
            setPaintColor(context, paint,i1);
            canvas.drawText(String.valueOf(c), x, y, paint);
            // Advances by the same per-char measure used for sizing, so the last glyph ends where
            // the measured width expects.
            x += paint.measureText(String.valueOf(c));
        }

        // Tags the bitmap with the device dpi, so Android scales it only when it is drawn onto a
        // target of a different density.
        bitmap.setDensity(dpi);
        return bitmap;
    }

    /**
     * Main method to create a text bitmap.
     */
    public static Bitmap createTextBitmap(Context context, String text, float mDefTxtDp, int mDefTxtDe,
                                          int[] mColors, boolean mDefFake) {
        // mDefTxtDp is the base text size, mDefTxtDe the typeface index, mColors the per-character
        // color indices and mDefFake the fake-bold switch.
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // density is px-per-dp
        float density = dm.density;
        int currentDpi = dm.densityDpi;

        // convert raw pixels → dp
        int screenWidth = (int) (dm.widthPixels / density);
        int screenHeight = (int) (dm.heightPixels / density);

        // orientation flag
        boolean isLandscape = screenWidth > screenHeight;

        // compute adjustments
        float baseTextSize = mDefTxtDp;
        // For example, a densityDpi of 440 is at most XXHDPI and yields 1.10.
        float rDensity = getDensityAdjustment(currentDpi);
        float rScreen = getScreenSizeAdjustment(screenWidth);
        float rOrientation = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;

        // MiscUtils.computeTextSize combines the five values, and its result goes straight to
        // Paint.setTextSize.
        float finalTextSize = MiscUtils.computeTextSize(baseTextSize, density, rDensity, rScreen, rOrientation);

        // paint setup
        Paint paint = initializePaint(context, finalTextSize, mDefTxtDe, mDefFake);

        // measure & render
        Point dimensions = calculateTextDimensions(paint, text, density);
        // The paint's size and typeface are set before measuring, and drawing changes only its
        // color, so the measured widths stay valid.
        return createFinalBitmap(paint, text, dimensions, currentDpi, context, mColors);
    }

    /**
     * Calculates a density adjustment factor based on the provided DPI.
     */
    private static float getDensityAdjustment(int dpi) {
        // XHDPI and XXHDPI share 1.10, and anything above XXHDPI gets 1.20.
        if (dpi <= LDPI) {
            return 0.75f;
        } else if (dpi <= MDPI) {
            return 0.80f;
        } else if (dpi <= HDPI) {
            return 0.90f;
        } else if (dpi <= XHDPI) {
            return 1.10f;
        } else if (dpi <= XXHDPI) {
            return 1.10f;
        } else if (dpi <= XXXHDPI) {
            return 1.20f;
        } else {
            return 1.20f; // Default for very high DPI devices
        }
    }

    private static float getScreenSizeAdjustment(int screenWidthDp) {
        // For example, 600 dp is above NORMAL_SCREEN but at most LARGE_SCREEN, giving 1.00.
        if (screenWidthDp <= SMALL_SCREEN) {
            return 0.85f;
        } else if (screenWidthDp <= NORMAL_SCREEN) {
            return 0.95f;
        } else if (screenWidthDp <= LARGE_SCREEN) {
            return 1.00f;
        } else {
            return 1.10f;
        }
    }

    private static Paint initializePaint(Context context, float textSize, int textDecoration, boolean fake) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        // Fake bold is set explicitly either way, so the flag alone decides it.
        if (fake){
          paint.setFakeBoldText(true);
        }else {
          paint.setFakeBoldText(false);
        }
        // Linear text asks for unhinted glyph positions, keeping per-char advances proportional to
        // size.
        paint.setLinearText(true);
        setPaintTypeface(context, paint, textDecoration);
        return paint;
    }

    private static void setPaintColor(Context context, Paint paint, int colorIndex) {
        // Stays as the result for any index outside 0 to 14, whatever the theme.
        int colorResId = R.color.bg_color_2_light;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Night mode comes from this context's resource configuration, not from a stored
        // preference.
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);


        // Cases 0 to 3 switch on both material_you and dark mode; case 4 ignores dark mode, case 5
        // ignores material_you, and cases 6 to 14 map to one fixed resource each.
        switch (colorIndex) {

            case 0: // bg_color_2
                colorResId = isMaterialYou
                        ? (isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you)
                        : (isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
                break;

            case 1: // bg_color_3
                colorResId = isMaterialYou
                        ? (isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you)
                        : (isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light);
                break;

            case 2:
                colorResId = isMaterialYou
                        ? R.color.bgOn
                        : (isDarkMode ? R.color.red_dark : R.color.red_light);
                break;

            case 3:
                colorResId = isMaterialYou ? R.color.bg : (isDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark);
                break;

            case 4:
                colorResId = isMaterialYou ? R.color.bg : R.color.bg_color_inverse_light;
                break;

            case 5:
            colorResId = isDarkMode ? R.color.bg_color_inverse_dark_n : R.color.bg_color_inverse_light_n;
            break;


            case 6: // font
                colorResId = R.color.font;
                break;

            case 7: // button2
                colorResId = R.color.button2;
                break;

            case 8: // button
                colorResId = R.color.button;
                break;

            case 9: // red
                colorResId = R.color.red;
                break;

            case 10:
                colorResId = R.color.layer_t;
                break;

            case 11: // white
                colorResId = R.color.white;
                break;

            case 12: // white65
                colorResId = R.color.white65;
                break;

            case 13: // white50
                colorResId = R.color.white50;
                break;

            case 14: // white25
                colorResId = R.color.white25;
                break;

            default:
                break;
        }

        // Resolves the resource through this context, so any resource qualifiers follow that
        // context's configuration.
        paint.setColor(context.getColor(colorResId));
    }

    private static void setPaintTypeface(Context context, Paint paint, int typefaceIndex) {
        // Every branch below assigns fontPath, so this initial value is always replaced.
        String fontPath = "fonts/d1.ttf";

        // Indices 16 and 21 share one font, as do 17 and 22; 20 and any other unlisted index fall
        // to the default branch.
        switch (typefaceIndex) {
            case 0:
                fontPath = "fonts/popins_bold.ttf"; // Poppins Bold
                break;

            case 1:
                fontPath = "fonts/poppins_medium.ttf"; // Poppins Medium
                break;

            case 2:
                fontPath = "fonts/popins_thin.ttf"; // Poppins Thin
                break;

            case 3:
                fontPath = "fonts/poppins_extra_light.ttf"; // Poppins Extra Light
                break;

            case 4:
                fontPath = "fonts/nothing_5_7.ttf";
                break;

            case 5:
                fontPath = "fonts/poppins_regular.ttf"; // Poppins Regular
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
                fontPath = "fonts/layer_2.ttf";
                break;

            case 14:
                fontPath = "fonts/layer_1.ttf";
                break;

            case 15:
                fontPath = "fonts/layer_3.ttf";
                break;

            case 17:
            case 22:
                fontPath = "fonts/d2.ttf";
                break;
            case 16:
            case 21:
                fontPath = "fonts/d1.ttf";
                break;

            case 18:
                fontPath = "fonts/h1.ttf";
                break;

            case 19:
                fontPath = "fonts/c1.ttf";
                break;

            default:
                fontPath = "fonts/popins_medium.ttf";
                break;
        }

        // The typeface is fetched from WidgetTypefaceCache by context and asset path rather than
        // loaded here.
        paint.setTypeface(WidgetTypefaceCache.get(context, fontPath));
    }

}
