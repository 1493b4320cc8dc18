/*
 * Line-height span that resizes lines toward fixedLineHeight by rewriting the font ascent and
 * descent, splitting the added or removed space above and below the glyphs according to topRatio.
 * The first call with usable metrics computes the normal-line bounds and the first/last-line
 * bounds and caches them in fields; later lines reuse them. trimTop keeps the natural ascent on
 * the first line, and trimBottom keeps the natural descent on the last line.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class TopRatioLineHeightSpan implements LineHeightSpan {
    public final boolean trimTop;
    public final boolean trimBottom;
    public final int strategy;
    public final int endIndex;
    public final float fixedLineHeight;
    public final float topRatio;
    public int topPad;
    public int bottomPad;
    public int lineTop;
    public int lineBottom;
    public int firstTop;
    public int firstBottom;

    public TopRatioLineHeightSpan(float heightPx, int end, boolean trimFirstTop, boolean trimLastBottom, float topRatio, int strategy) {
        this.fixedLineHeight = heightPx;
        this.endIndex = end;
        this.trimTop = trimFirstTop;
        this.trimBottom = trimLastBottom;
        this.topRatio = topRatio;
        this.strategy = strategy;
        // Integer.MIN_VALUE marks the cached bounds as not yet computed.
        this.lineTop = Integer.MIN_VALUE;
        this.lineBottom = Integer.MIN_VALUE;
        this.firstTop = Integer.MIN_VALUE;
        this.firstBottom = Integer.MIN_VALUE;
        if (!((topRatio >= 0.0f && topRatio <= 1.0f) || topRatio == -1.0f)) {
            ArgumentChecks.fail("topRatio should be in [0..1] range or -1");
        }
    }

    @Override
    public void chooseHeight(CharSequence charSequence, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fontMetricsInt) {
        // This is the natural line height from the font; a zero or negative height leaves the
        // metrics untouched.
        int originTop = fontMetricsInt.descent - fontMetricsInt.ascent;
        if (originTop <= 0) {
            return;
        }
        boolean isFirst = start == 0;
        boolean isLast = end == this.endIndex;
        // A single line covering the whole span range with both trims set is left alone, unless
        // strategy is 2.
        if (!isFirst || !isLast || !this.trimTop || !this.trimBottom || this.strategy == 2) {
            // the metrics are computed once and reused for every later line
            if (this.firstTop == Integer.MIN_VALUE) {
                int targetHeight = (int) (float) Math.ceil((double) this.fixedLineHeight);
                int diff = targetHeight - originTop;
                // Strategy 1 never shrinks: when the target is not taller than the natural height,
                // the natural metrics are cached instead.
                if (!(this.strategy == 1 && diff <= 0)) {
                    float ratio = this.topRatio == -1.0f ? Math.abs((float) fontMetricsInt.ascent) / (float) (fontMetricsInt.descent - fontMetricsInt.ascent) : this.topRatio;
                    // Example: fixedLineHeight 30, ascent -16 and descent 4 give diff 10. With
                    // topRatio 0.5, ceil(10 * 0.5) + 4 makes lineBottom 9 and lineTop -21, adding
                    // 5 above and 5 below.
                    int bottom = (diff <= 0 ? (int) (float) Math.ceil(ratio * (float) diff) : (int) (float) Math.ceil(diff * (1.0f - ratio))) + fontMetricsInt.descent;
                    this.lineBottom = bottom;
                    int top = bottom - targetHeight;
                    this.lineTop = top;
                    if (this.strategy == 0 || diff >= 0) {
                        this.firstTop = this.trimTop ? fontMetricsInt.ascent : top;
                        this.firstBottom = this.trimBottom ? fontMetricsInt.descent : bottom;
                        this.topPad = fontMetricsInt.ascent - this.firstTop;
                        this.bottomPad = this.firstBottom - fontMetricsInt.descent;
                    } else if (this.strategy == 2) {
                        // When shrinking under strategy 2, a trimmed edge takes the tighter of the
                        // natural and target bounds and an untrimmed edge takes the looser one.
                        this.firstTop = this.trimTop ? Math.max(fontMetricsInt.ascent, top) : Math.min(fontMetricsInt.ascent, top);
                        this.firstBottom = this.trimBottom ? Math.min(fontMetricsInt.descent, this.lineBottom) : Math.max(fontMetricsInt.descent, this.lineBottom);
                        this.topPad = 0;
                        this.bottomPad = 0;
                    }
                } else {
                    this.lineTop = fontMetricsInt.ascent;
                    this.lineBottom = fontMetricsInt.descent;
                    this.firstTop = fontMetricsInt.ascent;
                    this.firstBottom = fontMetricsInt.descent;
                    this.topPad = 0;
                    this.bottomPad = 0;
                }
            }
            // start 0 marks the first line and end equal to endIndex marks the last; a single line
            // gets both the first-line top and the last-line bottom.
            fontMetricsInt.ascent = isFirst ? this.firstTop : this.lineTop;
            fontMetricsInt.descent = isLast ? this.firstBottom : this.lineBottom;
        }
    }
}
