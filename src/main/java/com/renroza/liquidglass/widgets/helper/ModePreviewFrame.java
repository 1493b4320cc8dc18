package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

/**
 * Keeps the preview at a fixed 1440x1600 width:height ratio. Once the parent
 * gives a width, the height is measured exactly as width * the fixed ratio;
 * otherwise the incoming height spec is used as is.
 */
public final class ModePreviewFrame extends MaterialCardView {

    /**
     * 1600 / 1440 is about 1.111, so a 720 px width measures 800 px tall.
     */
    private static final float HEIGHT_PER_WIDTH = 1600f / 1440f;

    public ModePreviewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero or UNSPECIFIED width gives no real width to scale from, so the parent's height
        // spec is passed on unchanged.
        if (width > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.round(width * HEIGHT_PER_WIDTH), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
