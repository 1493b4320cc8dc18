/*
 * Draws one glyph from a FontRasterizer in place of a range of text. getSize runs first: it reads
 * the paint's font metrics, scales metadata fields from the rasterizer to the line height, and
 * caches the scaled width in glyphWidth. draw then uses that cached width for an optional
 * background rectangle and draws two chars from the repo's char array in the repo's typeface.
 * glyphWidth holds -1 until getSize has run, so draw expects a getSize call for the same span
 * before it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;

import java.nio.ByteBuffer;

public final class EmojiReplacementSpan extends ReplacementSpan {
    /**
     * Scratch metrics object, refilled from the paint on every getSize call.
     */
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    /**
     * Scaled glyph advance in pixels. getSize sets it and draw uses it as the background width.
     */
    public short glyphWidth = -1;
    public final FontRasterizer rasterizer;
    /**
     * Line height in pixels divided by metadata field 14. It is recomputed on every getSize call.
     */
    public float scale = 1.0f;
    /**
     * Created on first need and then reused by draw whenever other character styles cover the
     * range.
     */
    public TextPaint textPaint;

    public EmojiReplacementSpan(FontRasterizer fontRasterizer) {
        // Both measuring and drawing dereference the rasterizer, so it is required here.
        AppListUpdater.checkNotNull("rasterizer cannot be null", fontRasterizer);
        this.rasterizer = fontRasterizer;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint drawPaint;
        // The given paint is used as is for unspanned text, or when no span other than this one
        // covers the range. Even then it is used only if it is a TextPaint; otherwise drawPaint
        // stays null.
        boolean isSpanned = text instanceof Spanned;
        if (!isSpanned) {
            if (paint instanceof TextPaint) {
                drawPaint = (TextPaint) paint;
            } else {
                drawPaint = null;
            }
        } else {
            CharacterStyle[] styles = ((Spanned) text).getSpans(start, end, CharacterStyle.class);
            // If no spans cover the range, or only this span does, no extra styling is needed.
            if (styles.length == 0 || (styles.length == 1 && styles[0] == this)) {
                if (paint instanceof TextPaint) {
                    drawPaint = (TextPaint) paint;
                } else {
                    drawPaint = null;
                }
            } else {
                // Copy the paint and apply the other spans' non-metric styles to it
                if (this.textPaint == null) {
                    this.textPaint = new TextPaint();
                }
                TextPaint stylePaint = this.textPaint;
                // Copying the incoming paint on each call keeps styles from an earlier draw out of
                // this one.
                stylePaint.set(paint);
                for (CharacterStyle characterStyle : styles) {
                    // Metric-affecting spans are skipped so that the drawn glyph keeps the size
                    // getSize measured. Only draw state such as color is applied.
                    if (!(characterStyle instanceof MetricAffectingSpan)) {
                        characterStyle.updateDrawState(stylePaint);
                    }
                }
                drawPaint = stylePaint;
            }
        }
        // A background is painted only when the chosen TextPaint has a nonzero bgColor. It runs
        // glyphWidth pixels from x and spans the full line from top to bottom.
        if (drawPaint != null && drawPaint.bgColor != 0) {
            float right = ((float) this.glyphWidth) + x;
            Paint backgroundPaint = drawPaint == null ? paint : drawPaint;
            // The paint's color and style are saved and restored around the fill, because the same
            // paint then draws the glyph.
            int color = backgroundPaint.getColor();
            Paint.Style style = backgroundPaint.getStyle();
            backgroundPaint.setColor(drawPaint.bgColor);
            backgroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, (float) top, right, (float) bottom, backgroundPaint);
            backgroundPaint.setStyle(style);
            backgroundPaint.setColor(color);
        }
        TraceProvider.getInstance();
        float baseline = (float) y;
        Paint glyphPaint = drawPaint == null ? paint : drawPaint;
        FontRasterizer fontRasterizer = this.rasterizer;
        ChannelHolder channelHolder = fontRasterizer.repo;
        Typeface typeface = (Typeface) channelHolder.typeface;
        // The typeface is swapped only for this drawText call, so the caller's paint gets its own
        // typeface back.
        Typeface previousTypeface = glyphPaint.getTypeface();
        glyphPaint.setTypeface(typeface);
        // Each glyph takes two chars in the array, so index 3 draws chars 6 and 7.
        canvas.drawText((char[]) channelHolder.chars, fontRasterizer.index * 2, 2, x, baseline, glyphPaint);
        glyphPaint.setTypeface(previousTypeface);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Paint.FontMetricsInt paintMetrics = this.fontMetrics;
        paint.getFontMetricsInt(paintMetrics);
        // Line height comes from the paint's metrics. For example, ascent -40 and descent 10 give
        // 50.
        float lineHeight = Math.abs(paintMetrics.descent - paintMetrics.ascent) * 1.0f;
        FontRasterizer fontRasterizer = this.rasterizer;
        TableReader reader = fontRasterizer.getMetadata();
        int offset = reader.offset(14);
        short glyphUnits = 0;
        // A non-zero field offset selects the short at offset plus position. With a line height of
        // 50 and a field value of 100, scale is 0.5.
        this.scale = lineHeight / ((float) (offset != 0 ? ((ByteBuffer) reader.buffer).getShort(offset + reader.position) : (short) 0));
        TableReader reader2 = this.rasterizer.getMetadata();
        int offset2 = reader2.offset(14);
        if (offset2 != 0) {
            ((ByteBuffer) reader2.buffer).getShort(offset2 + reader2.position);
        }
        TableReader reader3 = fontRasterizer.getMetadata();
        int offset3 = reader3.offset(12);
        if (offset3 != 0) {
            glyphUnits = ((ByteBuffer) reader3.buffer).getShort(offset3 + reader3.position);
        }
        // Field 12 is multiplied by scale and truncated. For example, 120 units at scale 0.5 gives
        // a width of 60 pixels.
        this.glyphWidth = (short) ((int) (glyphUnits * this.scale));
        // Handing back the paint's own metrics keeps the line height unchanged by this span.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = paintMetrics.ascent;
            fontMetricsInt.descent = paintMetrics.descent;
            fontMetricsInt.top = paintMetrics.top;
            fontMetricsInt.bottom = paintMetrics.bottom;
        }
        return this.glyphWidth;
    }
}
