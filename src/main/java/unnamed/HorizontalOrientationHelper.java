package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The orientation helper of a RecyclerView layout manager (RecyclerView's OrientationHelper):
 * kind 0 measures along the horizontal axis, kind 1 along the vertical axis. Decorated sizes
 * include the item decorations and the child's margins.
 */
public final class HorizontalOrientationHelper extends LayoutOrientationHelper {
    public final int kind;

    public HorizontalOrientationHelper(RecyclerView.LayoutManager layoutManager, int kind) {
        super(layoutManager);
        this.kind = kind;
    }

    private boolean horizontal() {
        return kind == 0;
    }

    private static RecyclerView.LayoutParams params(View view) {
        return (RecyclerView.LayoutParams) view.getLayoutParams();
    }

    @Override
    public void offsetChildren(int offset) {
        if (horizontal()) {
            layoutManager.offsetChildrenHorizontal(offset);
        } else {
            layoutManager.offsetChildrenVertical(offset);
        }
    }

    @Override
    public int getTotalSpace() {
        return horizontal()
                ? layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight()
                : layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
    }

    @Override
    public int getTotalSpaceChange() {
        return pendingOffset == Integer.MIN_VALUE ? 0 : getTotalSpace() - pendingOffset;
    }

    @Override
    public int getStartAfterPadding() {
        return horizontal() ? layoutManager.getPaddingLeft() : layoutManager.getPaddingTop();
    }

    @Override
    public int getEndAfterPadding() {
        return horizontal()
                ? layoutManager.getWidth() - layoutManager.getPaddingRight()
                : layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public int getEndPadding() {
        return horizontal() ? layoutManager.getPaddingRight() : layoutManager.getPaddingBottom();
    }

    @Override
    public int getStartPadding() {
        return horizontal() ? layoutManager.getPaddingLeft() : layoutManager.getPaddingTop();
    }

    @Override
    public int getModeInOther() {
        return horizontal() ? layoutManager.getHeightMode() : layoutManager.getWidthMode();
    }

    @Override
    public int getDecoratedMeasurement(View view) {
        RecyclerView.LayoutParams lp = params(view);
        return horizontal()
                ? layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
                : layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public int getDecoratedMeasurementInOther(View view) {
        RecyclerView.LayoutParams lp = params(view);
        return horizontal()
                ? layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
                : layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    @Override
    public int getDecoratedStart(View view) {
        RecyclerView.LayoutParams lp = params(view);
        return horizontal()
                ? layoutManager.getDecoratedLeft(view) - lp.leftMargin
                : layoutManager.getDecoratedTop(view) - lp.topMargin;
    }

    @Override
    public int getDecoratedEnd(View view) {
        RecyclerView.LayoutParams lp = params(view);
        return horizontal()
                ? layoutManager.getDecoratedRight(view) + lp.rightMargin
                : layoutManager.getDecoratedBottom(view) + lp.bottomMargin;
    }

    /** The start of the view's transformed bounds, decorations included. */
    @Override
    public int getDecoratedMarginStart(View view) {
        layoutManager.getTransformedBoundingBox(view, true, tempRect);
        return horizontal() ? tempRect.left : tempRect.top;
    }

    /** The end of the view's transformed bounds, decorations included. */
    @Override
    public int getDecoratedMarginEnd(View view) {
        layoutManager.getTransformedBoundingBox(view, true, tempRect);
        return horizontal() ? tempRect.right : tempRect.bottom;
    }
}
