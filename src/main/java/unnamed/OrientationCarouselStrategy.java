/*
 * Supplies axis-specific geometry to a carousel layout. Kind 0 works along the vertical axis using
 * top and bottom edges; every other kind works along the horizontal axis using left and right
 * edges. The edge getters read size and padding from the shared CarouselLayoutManager. h places a
 * child across the fixed axis and j slides it along the scroll axis. a, b and i build or adjust
 * mask and bounds rectangles, but only on the active axis.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class OrientationCarouselStrategy extends CarouselStrategy2 {

    public final int kind;

    public final CarouselLayoutManager layoutManager;

    public OrientationCarouselStrategy(CarouselLayoutManager carouselLayoutManager, int kind) {
        // The base gets 1 when kind is 0 and gets 0 when kind is 1.
        super(kind == 1 ? 0 : 1);
        this.kind = kind;
        this.layoutManager = carouselLayoutManager;
    }

    /**
     * Clips maskRect to boundsRect on the active axis and moves the same edge of offsetMaskRect by
     * the same amount. An edge is clipped only when the mask straddles it, so a mask wholly
     * outside is left alone. Example: mask top 10, mask bottom 50 and bounds top 30 give a shift
     * of 20, so mask top becomes 30 and offset top rises by 20.
     */
    @Override
    public final void a(RectF offsetMaskRect, RectF maskRect, RectF boundsRect) {
        switch (this.kind) {
            case 0:
                float maskTop = maskRect.top;
                float boundsTop = boundsRect.top;
                if (maskTop < boundsTop && maskRect.bottom > boundsTop) {
                    float topDiff = boundsTop - maskTop;
                    offsetMaskRect.top += topDiff;
                    maskRect.top += topDiff;
                }
                float maskBottom = maskRect.bottom;
                float boundsBottom = boundsRect.bottom;
                if (maskBottom > boundsBottom && maskRect.top < boundsBottom) {
                    float bottomDiff = maskBottom - boundsBottom;
                    // Math.max keeps bottom from going above top, so a large overshoot yields an
                    // empty rectangle instead of an inverted one; the horizontal branch clamps
                    // right against left the same way.
                    offsetMaskRect.bottom = Math.max(offsetMaskRect.bottom - bottomDiff, offsetMaskRect.top);
                    maskRect.bottom = Math.max(maskRect.bottom - bottomDiff, maskRect.top);
                    return;
                }
                return;
            default:
                float maskLeft = maskRect.left;
                float boundsLeft = boundsRect.left;
                if (maskLeft < boundsLeft && maskRect.right > boundsLeft) {
                    float leftDiff = boundsLeft - maskLeft;
                    offsetMaskRect.left += leftDiff;
                    maskRect.left += leftDiff;
                }
                float maskRight = maskRect.right;
                float boundsRight = boundsRect.right;
                if (maskRight > boundsRight && maskRect.left < boundsRight) {
                    float rightDiff = maskRight - boundsRight;
                    offsetMaskRect.right = Math.max(offsetMaskRect.right - rightDiff, offsetMaskRect.left);
                    maskRect.right = Math.max(maskRect.right - rightDiff, maskRect.left);
                    return;
                }
                return;
        }
    }

    /**
     * Insets only the scroll axis. Example: with kind 0, childHeight 100 and maskHeight 20, it
     * returns left 0, top 20, right childWidth and bottom 80. Otherwise maskWidth trims both sides
     * horizontally.
     */
    @Override
    public final RectF b(float childHeight, float childWidth, float maskHeight, float maskWidth) {
        switch (this.kind) {
            case 0:
                return new RectF(0.0f, maskHeight, childWidth, childHeight - maskHeight);
            default:
                return new RectF(maskWidth, 0.0f, childWidth - maskWidth, childHeight);
        }
    }

    /**
     * Lower edge: the whole height with kind 0, which ignores bottom padding, and otherwise height
     * less bottom padding. e does the same for the right edge with the cases swapped.
     */
    @Override
    public final int c() {
        int kind = this.kind;
        RecyclerView.LayoutManager manager = this.layoutManager;
        switch (kind) {
            case 0:
                return manager.getHeight();
            default:
                return manager.getHeight() - manager.getPaddingBottom();
        }
    }

    /**
     * Left edge: left padding with kind 0 and zero otherwise; g mirrors this for the top edge.
     */
    @Override
    public final int d() {
        switch (this.kind) {
            case 0:
                return this.layoutManager.getPaddingLeft();
            default:
                return 0;
        }
    }

    @Override
    public final int e() {
        int kind = this.kind;
        RecyclerView.LayoutManager manager = this.layoutManager;
        switch (kind) {
            case 0:
                return manager.getWidth() - manager.getPaddingRight();
            default:
                return manager.getWidth();
        }
    }

    /**
     * With kind 0 this is 0; otherwise it is the full width when the manager's r() returns true,
     * and 0 when it does not.
     */
    @Override
    public final int f() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                return carouselLayoutManager.r() ? carouselLayoutManager.getWidth() : 0;
        }
    }

    @Override
    public final int g() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                return this.layoutManager.getPaddingTop();
        }
    }

    /**
     * Lays the child out with margins between i and i5 on the scroll axis. On the other axis the
     * child starts at the padding and spans its decorated measured size plus both margins. The
     * child's layout params must be this package's LayoutParams, or the cast throws.
     */
    @Override
    public final void h(View view, int i, int i5) {
        switch (this.kind) {
            case 0:
                RecyclerView.LayoutManager verticalManager = this.layoutManager;
                int paddingLeft = verticalManager.getPaddingLeft();
                LayoutParams verticalParams = (LayoutParams) view.getLayoutParams();
                verticalManager.layoutDecoratedWithMargins(view, paddingLeft, i, verticalManager.getDecoratedMeasuredWidth(view) + verticalParams.leftMargin + verticalParams.rightMargin + paddingLeft, i5);
                break;
            default:
                RecyclerView.LayoutManager horizontalManager = this.layoutManager;
                int paddingTop = horizontalManager.getPaddingTop();
                LayoutParams horizontalParams = (LayoutParams) view.getLayoutParams();
                horizontalManager.layoutDecoratedWithMargins(view, i, paddingTop, i5, horizontalManager.getDecoratedMeasuredHeight(view) + horizontalParams.topMargin + horizontalParams.bottomMargin + paddingTop);
                break;
        }
    }

    /**
     * When the mask ends at or before the bounds start, the target's bottom (or right) edge is
     * floored and pulled in one pixel. When the mask starts at or after the bounds end, the top
     * (or left) edge is ceiled and pushed out one. Example: a bottom of 40.6 becomes 39, and top
     * drops to 39 if it was higher, so the rectangle never inverts.
     */
    @Override
    public final void i(RectF targetRect, RectF maskRect, RectF boundsRect) {
        switch (this.kind) {
            case 0:
                float maskBottom = maskRect.bottom;
                float boundsTop = boundsRect.top;
                if (maskBottom <= boundsTop) {
                    targetRect.bottom = ((float) Math.floor(targetRect.bottom)) - 1.0f;
                    targetRect.top = Math.min(targetRect.top, targetRect.bottom);
                }
                float maskTop = maskRect.top;
                float boundsBottom = boundsRect.bottom;
                if (maskTop >= boundsBottom) {
                    targetRect.top = ((float) Math.ceil(targetRect.top)) + 1.0f;
                    targetRect.bottom = Math.max(targetRect.top, targetRect.bottom);
                    break;
                }
                break;
            default:
                float maskRight = maskRect.right;
                float boundsLeft = boundsRect.left;
                if (maskRight <= boundsLeft) {
                    targetRect.right = ((float) Math.floor(targetRect.right)) - 1.0f;
                    targetRect.left = Math.min(targetRect.left, targetRect.right);
                }
                float maskLeft = maskRect.left;
                float boundsRight = boundsRect.right;
                if (maskLeft >= boundsRight) {
                    targetRect.left = ((float) Math.ceil(targetRect.left)) + 1.0f;
                    targetRect.right = Math.max(targetRect.left, targetRect.right);
                    break;
                }
                break;
        }
    }

    /**
     * Slides the view along the scroll axis so that its leading edge, rect.top or rect.left plus
     * offset, lands at position. Example: position 100, top 40 and offset 10 shift it by 50. The
     * int cast truncates toward zero, so a fractional shift loses under a pixel.
     */
    @Override
    public final void j(View view, Rect rect, float offset, float position) {
        switch (this.kind) {
            case 0:
                view.offsetTopAndBottom((int) (position - (rect.top + offset)));
                break;
            default:
                view.offsetLeftAndRight((int) (position - (rect.left + offset)));
                break;
        }
    }
}
