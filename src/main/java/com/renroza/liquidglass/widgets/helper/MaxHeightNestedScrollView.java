package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that supports a max height (px) and a reserved height (px)
 * that will be subtracted from the total parent height when measuring.
 *
 * Usage:
 *  - maxHeightNestedScrollView.setMaxHeight(300); // pixels
 *  - maxHeightNestedScrollView.setReservedHeight(100); // pixels that must remain free for other views (e.g., buttons)
 *
 * The effective maximum height becomes:
 *   min(maxHeight, parentHeight - reservedHeight)
 *
 * If parentHeight is unspecified, it will honor maxHeight only.
 * An exact parent height is used as given.
 */

public class MaxHeightNestedScrollView extends NestedScrollView {

    private int reservedHeightPx = 0;
    private int maxHeightPx = 0;

    public MaxHeightNestedScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the maximum height of the scroll view in pixels.
     *
     * @param px the max height in pixels.
     */
    public void setMaxHeight(int px) {
        // Negative values are clamped to 0, and 0 means no max limit, because onMeasure checks
        // maxHeightPx > 0.
        if (px < 0) px = 0;
        // Re-measure only when the value actually changes.
        if (px != maxHeightPx) {
            maxHeightPx = px;
            requestLayout(); // re-measure
        }
    }

    /**
     * Get currently configured reserved height in pixels.
     */
    public int getReservedHeight() {
        return reservedHeightPx;
    }

    /**
     * Set how many pixels should be reserved (subtracted from parent available height).
     * Example: if you have a button of height 80 dp below this scroll view, convert to px
     * and call setReservedHeight(...) so the scroll view does not overlap it.
     *
     * @param px reserved pixels.
     */
    public void setReservedHeight(int px) {
        // Negative values are clamped to 0. The reserved height applies only when the parent gives
        // an AT_MOST height.
        if (px < 0) px = 0;
        if (px != reservedHeightPx) {
            reservedHeightPx = px;
            requestLayout(); // re-measure
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the width normally
        int widthSpec = widthMeasureSpec;

        // Default behavior: respect what the parent provides.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // If parent provided an exact size (EXACTLY), just call super() to honor it.
        // If it provided AT_MOST or UNSPECIFIED, we will compute our own constraints.
        if (heightMode == MeasureSpec.AT_MOST) {
            // parent gives maximum available height pushing into 'heightSize'
            int available = heightSize - reservedHeightPx;
            if (maxHeightPx > 0) available = Math.min(available, maxHeightPx);
            // A reserved height larger than the parent's size would give a negative size, so it is
            // clamped to 0.
            if (available < 0) available = 0;

            // Force a maximum height; keep mode AT_MOST
            int constrained = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
            super.onMeasure(widthSpec, constrained);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            // Parent doesn't provide a height -> we must measure with our max height (if provided)
            int constrained;
            // Reserved height is ignored here because the parent gives no size to subtract it
            // from.
            if (maxHeightPx > 0) {
                constrained = MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST);
            } else {
                // No explicit maxHeight: keep the parent's unspecified spec
                constrained = heightMeasureSpec;
            }
            super.onMeasure(widthSpec, constrained);
        } else {
            // heightMode == EXACTLY: honor the parent's exact height
            super.onMeasure(widthSpec, heightMeasureSpec);
        }
    }
}
