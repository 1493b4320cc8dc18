/*
 * Draws a row of rounded page-indicator dots, centered in the view. A dot widens and changes color
 * as position approaches its index. position may be fractional, so a value between two indexes
 * blends both dots. onMeasure reserves the width of one fully active dot plus the rest at rest
 * size.
 */
package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IntroDots extends View {
    public final float dotGap;
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF dotRect = new RectF();
    public final float dotSize;
    public final float activeDotWidth;
    public int dotCount = 3;
    public float position = 0.0F;

    public IntroDots(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.dotSize = 7.0F * density;
        this.activeDotWidth = 26.0F * density;
        this.dotGap = this.dotSize;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = (float) this.getHeight() / 2.0F;
        float size = this.dotSize;
        float radius = size / 2.0F;
        float totalWidth = (float) (this.dotCount - 1) * this.dotGap;

        int index;
        for (index = 0; index < this.dotCount; ++index) {
            // A first pass sums every dot's width plus the gaps, so the row can be centered before
            // drawing.
            totalWidth += Math.max(0.0F, 1.0F - Math.abs((float) index - this.position)) * (this.activeDotWidth - size) + size;
        }

        float x = ((float) this.getWidth() - totalWidth) / 2.0F;

        // Dots near the current position widen and fade from white to full color
        for (index = 0; index < this.dotCount; ++index) {
            // Example: position 0.5 gives dots 0 and 1 a weight of 0.5 and dot 2 a weight of 0. At
            // density 2 (size 14, active 52), each half-weight dot is 0.5×38+14 = 33 px wide.
            float weight = Math.max(0.0F, 1.0F - Math.abs((float) index - this.position));
            float width = weight * (this.activeDotWidth - size) + size;
            // Weight 0 gives argb(46,255,255,255), a faint white. Weight 1 gives the opaque
            // argb(255,48,209,88).
            this.dotPaint.setColor(Color.argb((int) (46.0F + weight * 209.0F), (int) (255.0F - weight * 207.0F), (int) (255.0F - weight * 46.0F), (int) (255.0F - weight * 167.0F)));
            this.dotRect.set(x, centerY - radius, x + width, centerY + radius);
            canvas.drawRoundRect(this.dotRect, radius, radius, this.dotPaint);
            x += width + this.dotGap;
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float gaps = (float) (this.dotCount - 1);
        float size = this.dotSize;
        float activeWidth = this.activeDotWidth;
        float gap = this.dotGap;
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        // This matches the drawn width whenever the weights sum to 1. Example: 3 dots at density 2
        // give 2×(14+14)+52 = 108 px plus padding.
        int contentWidth = Math.round(gaps * (size + gap) + activeWidth);
        int width = contentWidth + paddingLeft + paddingRight;
        int height = Math.round(this.dotSize);
        height += this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        this.setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height + paddingBottom, heightMeasureSpec));
    }
}
