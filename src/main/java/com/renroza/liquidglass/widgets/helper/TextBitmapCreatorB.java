/*
 * Renders a short piece of text into an ARGB_8888 bitmap sized to fit it. The public
 * createTextBitmap turns a dp font size into a pixel size using the screen density, a
 * density-bucket factor, a screen-width factor and an orientation factor. It then builds a Paint
 * whose colour comes from a colour index, night mode and the "material_you" preference, and whose
 * typeface comes from an asset path chosen by index. The text is split at its first space into at
 * most two lines, measured with that Paint, and drawn left-aligned. The measuring and drawing
 * helpers use the same dp padding and spacing, so the lines fit the bitmap exactly.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renroza.liquidglass.widgets.R;

import unnamed.MiscUtils;

public class TextBitmapCreatorB {
    
    /**
     * Inclusive upper bounds compared with DisplayMetrics.densityDpi in getDensityAdjustment; the
     * trailing scale notes give the bucket's density ratio, not the factor that method returns
     * (320 dpi returns 1.1, not 2.0).
     */
    private static final int LDPI = 120;   // 0.75x
    private static final int MDPI = 160;   // 1.0x (baseline)
    private static final int HDPI = 240;   // 1.5x
    private static final int XHDPI = 320;  // 2.0x
    private static final int XXHDPI = 480; // 3.0x
    private static final int XXXHDPI = 640;// 4.0x

    /**
     * Inclusive upper bounds on screen width in dp, checked in order by getScreenSizeAdjustment.
     */
    private static final int SMALL_SCREEN = 320;    // <= 320dp width
    private static final int NORMAL_SCREEN = 480;   // <= 480dp width
    private static final int LARGE_SCREEN = 720;    // <= 720dp width
    private static final int XLARGE_SCREEN = 960;

    // Adjustment factors
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    /**
     * Applied when the screen is wider than it is tall, shrinking the font by 15%.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;

    /**
     * Single-line size: the width is the text's advance plus 8dp on each side, and the height is
     * the taller of ink bounds and ascent+descent, plus 12dp above and below. At density 2, with a
     * 100px advance, ascent -40 and descent 10, the size is ceil(100+32)=132 by ceil(50+48)=98.
     */
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Takes the larger of the glyph ink height and the font's line height so neither tall
        // glyphs nor the font's descent are clipped.
        float textHeight = Math.max(bounds.height(), Math.abs(metrics.ascent) + Math.abs(metrics.descent));
        int horizontalPadding = (int) (8 * density);
        int verticalPadding = (int) (density * 12);

        // measureText gives the advance width, which includes side bearings that the ink bounds
        // leave out.
        int width = (int) Math.ceil(paint.measureText(text) + horizontalPadding * 2);
        int height = (int) Math.ceil(textHeight + verticalPadding * 2);
        return new Point(width, height);
    }

    /**
     * Draws one line centred in a bitmap of the given size, which is meant to come from
     * calculateTextDimensions with the same Paint.
     */
    private static Bitmap createFinalBitmap(
        Paint paint,
        String text,
        Point dimensions,
        int densityDpi
    ) {
        Bitmap bitmap = Bitmap.createBitmap(
            dimensions.x,
            dimensions.y,
            Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        Paint.FontMetrics metrics = paint.getFontMetrics();

        float lineHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
        // Center the text vertically and horizontally
        float baseline = (dimensions.y + lineHeight) / 2.0f - metrics.descent;
        // The x origin is half the leftover width, which centres the advance horizontally.
        canvas.drawText(text, (dimensions.x - paint.measureText(text)) / 2.0f, baseline, paint);

        // Tagging the bitmap with the screen's dpi lets Canvas scale it correctly when it is drawn
        // onto a target with a different density.
        bitmap.setDensity(densityDpi);
        return bitmap;
    }

    /**
     * Draws each non-empty line left-aligned from the top, using the same padding as
     * calculateMultiLineTextDimensions (4dp left, 6dp top, 2dp between lines); if either set of
     * constants changes, both must change or text is clipped or padded unevenly.
     */
    private static Bitmap createMultiLineBitmap(
        Paint paint, 
        String[] lines,
        Point dimensions, 
        int densityDpi
    ) {
        Bitmap bitmap = Bitmap.createBitmap(
            dimensions.x, 
            dimensions.y, 
            Bitmap.Config.ARGB_8888
        );
        
        Canvas canvas = new Canvas(bitmap);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        
        float lineHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
        // Derives density from densityDpi rather than from DisplayMetrics.density, which the
        // measuring pass uses, so both passes agree only when density equals densityDpi/160.
        float density = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // The int cast rounds the spacing down to whole pixels, matching the int spacing used when
        // the height was measured.
        float lineSpacing = (int) (2 * density);
        
        // Calculate starting Y position
        float startY = Math.abs(metrics.ascent) + (int) (6 * density);
        float startX = (int) (4 * density);
        
        float currentY = startY;
        for (String line : lines) {
            // Empty lines are neither drawn nor given vertical space, matching the line count used
            // for the height; a text with no space therefore renders as a single line.
            if (line != null && !line.isEmpty()) {
                canvas.drawText(line, startX, currentY, paint);
                currentY += lineHeight + lineSpacing;
            }
        }
        
        bitmap.setDensity(densityDpi);
        return bitmap;
    }

    /**
     * The width is the widest non-empty line plus 4dp on each side. The height is n line heights,
     * plus (n-1) gaps of 2dp, plus 6dp top and bottom. At density 2, lineHeight 50, with lines
     * measuring 80 and 120px: ceil(120+16)=136 wide, 100+4+24=128 tall.
     */
    private static Point calculateMultiLineTextDimensions(
        Paint paint,
        String[] lines,
        float density
    ) {
        // Padding scaled by screen density
        int horizontalPadding = (int) (4 * density);
        int verticalPadding = (int) (6 * density);
        int minLineSpacing = (int) (2 * density);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
        
        int maxLineWidth = 0;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                int lineWidth = (int) Math.ceil(
                    paint.measureText(line) + horizontalPadding * 2
                );
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
            }
        }

        // Calculate total lines that contain text
        int nonEmptyLines = 0;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                nonEmptyLines++;
            }
        }

        // Calculate height based on actual line count
        float totalLinesHeight = lineHeight * nonEmptyLines;
        // With zero non-empty lines this term is negative; for text " " at density 2 the height
        // comes to -4+24=20 and the width to 0, which the caller then clamps to 1.
        float lineSpacingTotal = minLineSpacing * (nonEmptyLines - 1);
        float totalHeight = totalLinesHeight + lineSpacingTotal;

        int finalHeight = (int) Math.ceil(
            totalHeight + 
            verticalPadding * 2
        );

        int finalWidth = (int) Math.ceil(maxLineWidth);

        return new Point(finalWidth, finalHeight);
    }

    /**
     * Counts non-null, non-empty entries, reporting at least 1 even when every entry is empty.
     */
    private static int countNonEmptyLines(String[] lines) {
        int count = 0;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                count++;
            }
        }
        return Math.max(1, count); // Ensure minimum of 1 line
    }

    /**
     * Public entry point: produces the finished bitmap for a widget label from dp size, typeface
     * index, colour index and bold flag, reading display metrics and preferences from the context.
     */
    public static Bitmap createTextBitmap(
        Context context, 
        String text, 
        float baseFontSizeDp, 
        int typefaceIndex,
        int colorIndex,
        boolean isBold
    ) {
        // Null, empty and whitespace-only text become a single space, so the steps below always
        // receive a non-null string.
        if (text == null || text.trim().isEmpty()) {
            text = " ";
        }
        
        // Get metrics
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        
        // Calculate screen size in DP
        int screenWidthDp = (int) (metrics.widthPixels / density);
        int screenHeightDp = (int) (metrics.heightPixels / density);
        boolean isLandscape = screenWidthDp > screenHeightDp;
        
        // Calculate adjusted font size
        float densityAdjustment = getDensityAdjustment(densityDpi);
        float screenAdjustment = getScreenSizeAdjustment(screenWidthDp);
        float orientationAdjustment = isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT;
        
        // The five factors are passed to MiscUtils.product5, and its result is used as the Paint
        // text size in pixels; for example, a 480 dpi, 360dp-wide portrait screen supplies factors
        // 1.1, 0.95 and 1.0 alongside density 3.
        float scaledFontSize = MiscUtils.product5(
            baseFontSizeDp,
            density,
            densityAdjustment,
            screenAdjustment,
            orientationAdjustment
        );
        
        // The Paint must be fully configured before measuring, because text size, typeface and
        // fake bold all change the measured widths.
        Paint paint = initializePaint(context, scaledFontSize, typefaceIndex, colorIndex, isBold);
        String[] lines = formatTextWithLineBreak(text);
        Point dimensions = calculateMultiLineTextDimensions(paint, lines, density);
        
        // Bitmap.createBitmap throws for a width or height of zero or less, which the empty-line
        // case can produce.
        dimensions.x = Math.max(1, dimensions.x);
        dimensions.y = Math.max(1, dimensions.y);
        
        return createMultiLineBitmap(paint, lines, dimensions, densityDpi);
    }

    /**
     * Splits at the first space only: everything after it, including later spaces, goes to the
     * second line, which is cut to 10 characters plus "..."; "Good morning everyone" gives "Good"
     * and "morning ev...". A leading space leaves the first line empty, and text with no space
     * leaves the second line empty. The result always has two entries.
     */
    private static String[] formatTextWithLineBreak(String text) {
        String[] result = new String[2];
        int spaceIndex = text.indexOf(' ');
        
        if (spaceIndex != -1) {
            result[0] = text.substring(0, spaceIndex);
            String secondPart = text.substring(spaceIndex + 1);
            
            // Truncate second line if it exceeds 10 characters
            if (secondPart.length() > 10) {
                result[1] = secondPart.substring(0, 10) + "...";
            } else {
                result[1] = secondPart;
            }
        } else {
            result[0] = text;
            result[1] = "";
        }
        
        return result;
    }

    /**
     * Walks the dpi thresholds in ascending order, so the first bound that fits wins: 420 dpi
     * falls into the 480 bucket and returns 1.1, while 560 dpi returns 1.2. The 320 and 480
     * buckets share 1.1.
     */
    private static float getDensityAdjustment(int densityDpi) {
        if (densityDpi <= LDPI) return 0.75f;
        if (densityDpi <= MDPI) return 0.8f;
        if (densityDpi <= HDPI) return 0.9f;
        if (densityDpi <= XHDPI) return 1.1f;
        if (densityDpi <= XXHDPI) return 1.1f;
        return 1.2f; // XXXHDPI and above
    }

    /**
     * For example, a 360dp-wide or 411dp-wide screen returns 0.95, while an 800dp-wide one returns
     * 1.1.
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        if (screenWidthDp <= SMALL_SCREEN) return 0.85f;
        if (screenWidthDp <= NORMAL_SCREEN) return 0.95f;
        if (screenWidthDp <= LARGE_SCREEN) return 1.0f;
        return 1.1f; // wider than LARGE_SCREEN
    }

    /**
     * Builds the text Paint in a fixed order: size first, then anti-aliasing, subpixel and linear
     * text flags, then synthetic bold, colour and typeface. Bold is faked by stroking, not by
     * choosing a bold font file.
     */
    private static Paint initializePaint(Context context, float textSize, int typefaceIndex, int colorIndex, boolean isBold) {
       Paint paint = new Paint();
       paint.setTextSize(textSize);
       paint.setAntiAlias(true);
       paint.setSubpixelText(true);
       
       if (isBold) {
           paint.setFakeBoldText(true);
       } else {
           paint.setFakeBoldText(false);
       }
       
       paint.setLinearText(true);
       setPaintColor(context, paint, colorIndex);
       setPaintTypeface(context, paint, typefaceIndex);
       return paint;
   }

   /**
    * Maps colorIndex to a colour resource. Indices 0–4 depend on the "material_you" preference
    * (default false) and, for most choices, on night mode. Indices 5–8 ignore both. Indices 16–18
    * set the colour directly and return early. Any other index, including 9–15, falls back to
    * bg_color_2_light.
    */
   private static void setPaintColor(Context context, Paint paint, int colorIndex) {
       SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
       // Night mode is read from the current configuration's uiMode night bits and stored as 1 or
       // 0.
       int isNightMode = (context.getResources().getConfiguration().uiMode
               & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
               == android.content.res.Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
       boolean materialYou = sharedPref.getBoolean("material_you", false);

       int colorResId;

       switch (colorIndex) {
           case 0: // bgColor2
               if (materialYou) {
                   colorResId = isNightMode > 0 ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
               } else if (isNightMode > 0) {
                   colorResId = R.color.bg_color_2_dark;
               } else {
                   colorResId = R.color.bg_color_2_light;
               }
               break;
           case 1: // bgColor3
               if (materialYou) {
                   colorResId = isNightMode > 0 ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
               } else if (isNightMode > 0) {
                   colorResId = R.color.bg_color_3_dark;
               } else {
                   colorResId = R.color.bg_color_3_light;
               }
               break;
           case 2: // bgRed
               if (materialYou) {
                   colorResId = R.color.bgOn;
               } else {
                   colorResId = isNightMode > 0 ? R.color.red_dark : R.color.red_light;
               }
               break;
           // Without Material You, night mode picks the light inverse colour and day picks the
           // dark one.
           case 3: // bgColorInverse
               if (materialYou) {
                   colorResId = R.color.bg;
               } else {
                   colorResId = isNightMode > 0 ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark;
               }
               break;
           // Outside Material You this choice ignores night mode and always uses the light inverse
           // colour.
           case 4: // bgColorInverseA
               if (materialYou) {
                   colorResId = R.color.bg;
               } else {
                   colorResId = R.color.bg_color_inverse_light;
               }
               break;

           case 5: // font
               colorResId = R.color.font;
               break;
           case 6: // bgIcon
               colorResId = R.color.bgIcon;
               break;
           case 7: // font2
               colorResId = R.color.font2;
               break;
           case 8: // font3
               colorResId = R.color.font3;
               break;

           case 16: // black
               paint.setColor(context.getColor(R.color.black));
               return;
           case 17: // white
               paint.setColor(context.getColor(R.color.white));
               return;
           case 18: // white65
               paint.setColor(context.getColor(R.color.white65));
               return;

           default:
               colorResId = R.color.bg_color_2_light;
               break;
       }

       // The chosen resource is resolved through the context, so the colour comes from the
       // context's current resources.
       paint.setColor(context.getColor(colorResId));
   }

   /**
    * Maps typefaceIndex to a font asset path under "fonts/". Any index outside 0–75 gets the same
    * file as index 1. Some indices share a file: 7 and 13, and 48 and 58. The paths, including
    * spaces and letter case, must match the bundled asset names exactly.
    */
   private static void setPaintTypeface(Context context, Paint paint, int typefaceIndex) {
       String fontPath;
       switch (typefaceIndex) {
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
                fontPath = "fonts/BodoniModa_9pt-BoldItalic.ttf";
                  break;
                case 74:
                fontPath = "fonts/LTEnergy-BoldItalic.ttf";
                  break;
                case 75:
                fontPath = "fonts/zentrovax.otf";
                  break;
           default:
               fontPath = "fonts/poppins_medium.ttf";
               break;
       }
       // The typeface is obtained from WidgetTypefaceCache using the context and the chosen path,
       // and applied last so it overrides the Paint's default typeface.
       paint.setTypeface(WidgetTypefaceCache.get(context, fontPath));
   }
}
