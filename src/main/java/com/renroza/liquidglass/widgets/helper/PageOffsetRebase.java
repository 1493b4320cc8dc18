package com.renroza.liquidglass.widgets.helper;

/** Converts a launcher offset to an offset in another page step. */
public final class PageOffsetRebase {

    private PageOffsetRebase() {
    }

    /**
     * Maps {@code px/rangePx} to a page index and returns that page times
     * {@code rangeLand}, clamped to 1. When {@code rangeLand} is the smaller
     * step, the page derived from {@code landBatchPx/landRangePx} is used
     * instead if it lies past the derived page, no further than the last
     * page, and within the slack of a page boundary. Returns NaN for invalid
     * input or an offset past the end.
     */
    public static float offset(float px,
                               float rangePx,
                               float rangeLand,
                               int landBatchPx,
                               int landRangePx) {
        if (!Float.isFinite(px) || px < 0f
                || !Float.isFinite(rangePx) || rangePx <= 0f
                || !Float.isFinite(rangeLand) || rangeLand <= 0f) {
            return Float.NaN;
        }
        // Nearest page index for px at rangePx per page.
        int landing = Math.round(px / rangePx);
        // The landBatchPx check only runs when rangeLand is the finer step and the land values are
        // usable.
        if (rangeLand < rangePx && landBatchPx >= 0 && landRangePx > 0) {
            int live = Math.round(landBatchPx / (float) landRangePx);
            // E.g. rangePx 0.25 and rangeLand 0.125 give derived 4 and nextToLast 8; landBatchPx
            // 600 over landRangePx 100 lands on page 6, giving 0.75.
            int derived = Math.round(1f / rangePx);
            int nextToLast = Math.round(1f / rangeLand);
            float slack = Math.max(8f, landRangePx * 0.02f);
            if (live > derived && live <= nextToLast
                    && Math.abs(landBatchPx - live * (float) landRangePx) <= slack) {
                landing = live;
            }
        }
        float batch = landing * rangeLand;
        // The 0.0001 tolerance lets rounding error on the last page still clamp to 1.
        if (batch > 1.0001f) {
            return Float.NaN;
        }
        return Math.min(1f, batch);
    }
}
