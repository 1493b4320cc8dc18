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

/**
 * Draws one glyph from the rasterizer's typeface in place of the spanned text. Its width comes
 * from font metadata scaled to the paint's line height.
 */
public final class EmojiReplacementSpan extends ReplacementSpan {
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    public short glyphWidth = -1;
    public final FontRasterizer rasterizer;
    public float scale = 1.0f;
    public TextPaint textPaint;

    public EmojiReplacementSpan(FontRasterizer fontRasterizer) {
        AppListUpdater.checkNotNull("rasterizer cannot be null", fontRasterizer);
        this.rasterizer = fontRasterizer;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int i, int i2, float f, int i3, int i4, int i5, Paint paint) {
        TextPaint textPaint2;
        boolean z = charSequence instanceof Spanned;
        if (!z) {
            if (paint instanceof TextPaint) {
                textPaint2 = (TextPaint) paint;
            } else {
                textPaint2 = null;
            }
        } else {
            CharacterStyle[] characterStyleArr = ((Spanned) charSequence).getSpans(i, i2, CharacterStyle.class);
            // With no other character styles, the incoming paint is used as is, but only if it is
            // a TextPaint.
            if (characterStyleArr.length == 0 || (characterStyleArr.length == 1 && characterStyleArr[0] == this)) {
                if (paint instanceof TextPaint) {
                    textPaint2 = (TextPaint) paint;
                } else {
                    textPaint2 = null;
                }
            } else {
                // Copy the paint and apply the other spans' non-metric styles to it
                if (this.textPaint == null) {
                    // Reused across draws and reset with set(paint) each time. Metric-affecting
                    // spans are skipped because the size was already fixed in getSize.
                    this.textPaint = new TextPaint();
                }
                TextPaint textPaint4 = this.textPaint;
                textPaint4.set(paint);
                for (CharacterStyle characterStyle : characterStyleArr) {
                    if (!(characterStyle instanceof MetricAffectingSpan)) {
                        characterStyle.updateDrawState(textPaint4);
                    }
                }
                textPaint2 = textPaint4;
            }
        }
        // A background is painted only for a TextPaint with a non-zero bgColor. It spans
        // glyphWidth from the last getSize call, which is -1 before the first.
        if (textPaint2 != null && textPaint2.bgColor != 0) {
            float f2 = ((float) this.glyphWidth) + f;
            Paint paint2 = textPaint2 == null ? paint : textPaint2;
            int color = paint2.getColor();
            Paint.Style style = paint2.getStyle();
            paint2.setColor(textPaint2.bgColor);
            paint2.setStyle(Paint.Style.FILL);
            canvas.drawRect(f, (float) i3, f2, (float) i5, paint2);
            // Restored because the paint may belong to the caller.
            paint2.setStyle(style);
            paint2.setColor(color);
        }
        TraceProvider.getInstance();
        float f3 = (float) i4;
        Paint paint3 = textPaint2 == null ? paint : textPaint2;
        FontRasterizer fontRasterizer = this.rasterizer;
        ChannelHolder channelHolder = fontRasterizer.repo;
        Typeface typeface = (Typeface) channelHolder.typeface;
        Typeface typeface2 = paint3.getTypeface();
        paint3.setTypeface(typeface);
        // Each entry takes two chars of the shared array, so entry n starts at 2n.
        canvas.drawText((char[]) channelHolder.chars, fontRasterizer.index * 2, 2, f, f3, paint3);
        // Typeface restored for the same reason as the colour above.
        paint3.setTypeface(typeface2);
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fontMetricsInt) {
        Paint.FontMetricsInt fontMetricsInt2 = this.fontMetrics;
        paint.getFontMetricsInt(fontMetricsInt2);
        float abs = Math.abs(fontMetricsInt2.descent - fontMetricsInt2.ascent) * 1.0f;
        FontRasterizer fontRasterizer = this.rasterizer;
        TableReader reader = fontRasterizer.getMetadata();
        int offset = reader.offset(14);
        short s = 0;
        // Scale is line height over metadata field 14. For example, ascent -30 and descent 8 give
        // 38; with field 14 = 76 the scale is 0.5, and field 12 = 60 then gives a width of 30.
        this.scale = abs / ((float) (offset != 0 ? ((ByteBuffer) reader.buffer).getShort(offset + reader.position) : (short) 0));
        TableReader reader2 = this.rasterizer.getMetadata();
        int offset2 = reader2.offset(14);
        if (offset2 != 0) {
            ((ByteBuffer) reader2.buffer).getShort(offset2 + reader2.position);
        }
        TableReader reader3 = fontRasterizer.getMetadata();
        int offset3 = reader3.offset(12);
        if (offset3 != 0) {
            s = ((ByteBuffer) reader3.buffer).getShort(offset3 + reader3.position);
        }
        this.glyphWidth = (short) ((int) (s * this.scale));
        // The caller passes null when it only needs the width. Otherwise the span reports the
        // paint's own metrics, so the line height stays unchanged.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = fontMetricsInt2.ascent;
            fontMetricsInt.descent = fontMetricsInt2.descent;
            fontMetricsInt.top = fontMetricsInt2.top;
            fontMetricsInt.bottom = fontMetricsInt2.bottom;
        }
        return this.glyphWidth;
    }
}
