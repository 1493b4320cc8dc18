/*
 * Renders text, possibly over several lines, into a transparent ARGB_8888 bitmap. The bitmap is
 * sized to the widest trimmed line and to every line plus the gaps between them, with padding on
 * all sides and a floor of 50x30 px. Each non-blank line is drawn left-aligned at the padding.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

public class MultiLineTextBitmapCreator {

    public static Bitmap createMultiLineTextBitmap(Context context, String text,
                                                   float textSizeSp, int textColorRes, int paddingPx, boolean isBold) {
        // Null or blank text becomes a single space, so the split below yields one line and the
        // bitmap gets one line of height even though nothing visible is drawn.
        if (text == null || text.trim().isEmpty()) {
            text = " "; // Fallback if text is empty
        }

        // Setup paint
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textSizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSizePx);
        textPaint.setColor(context.getColor(android.R.color.white));
        if (isBold) {
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textPaint.setTypeface(Typeface.DEFAULT);
        }

        // Split text into lines
        String[] lines = text.split("\n");

        // Measure line height
        float lineHeight = Math.abs(textPaint.getFontMetrics().top) + Math.abs(textPaint.getFontMetrics().bottom);
        // The gap between lines is a fifth of the line height: a 40 px line gives 8 px. Three
        // lines then need 40*3 + 8*2 = 136 px, or 156 px with 10 px padding.
        float spacing = lineHeight * 0.2f; // 20% spacing

        // Calculate maximum width
        float maxWidth = 0;
        for (String line : lines) {
            String trimmedLine = line.trim();
            // Whitespace-only lines add no width but still count toward the height, because the
            // height uses lines.length. Trailing empty lines are already dropped by split, so
            // "a\n\n" yields one line.
            if (trimmedLine.length() > 0) {
                float lineWidth = textPaint.measureText(trimmedLine);
                maxWidth = Math.max(maxWidth, lineWidth);
            }
        }

        // Calculate bitmap dimensions
        float totalHeight = (lineHeight * lines.length) + (spacing * (lines.length - 1));
        // The floors keep the bitmap from being tiny when the text is blank or very short.
        int bitmapWidth = Math.max((int) (maxWidth + paddingPx * 2), 50);
        int bitmapHeight = Math.max((int) (totalHeight + paddingPx * 2), 30);

        // Create bitmap with transparent background
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0); // Fully transparent

        // Draw each line (text only - no background)
        float y = paddingPx + Math.abs(textPaint.getFontMetrics().top);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() > 0) {
                // Each line's baseline steps down by lineHeight + spacing from the first, so a
                // blank line leaves an empty slot in its place.
                canvas.drawText(line, paddingPx, y + (i * (lineHeight + spacing)), textPaint);
            }
        }

        return bitmap;
    }
}
