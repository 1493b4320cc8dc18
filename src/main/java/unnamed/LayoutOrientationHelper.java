/*
 * Abstracts measurements along one axis of a RecyclerView layout manager, so layout code can ask
 * for total space, padding, child edges and margins without knowing the axis. Subclasses implement
 * every query. The base holds the layout manager, a reusable Rect and a pendingOffset that starts
 * at Integer.MIN_VALUE.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LayoutOrientationHelper {
    public final RecyclerView.LayoutManager layoutManager;
    public int pendingOffset;
    public final Rect tempRect;

    public LayoutOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        pendingOffset = Integer.MIN_VALUE;
        tempRect = new Rect();
        this.layoutManager = layoutManager;
    }

    /**
     * Orientation 0 and orientation 1 each build a HorizontalOrientationHelper with that value.
     * Any other value goes to Checks.fail, and null is returned if that call comes back.
     */
    public static LayoutOrientationHelper createHelper(RecyclerView.LayoutManager layoutMgr, int orientation) {
        return switch (orientation) {
            case 0 -> new HorizontalOrientationHelper(layoutMgr, 0);
            case 1 -> new HorizontalOrientationHelper(layoutMgr, 1);
            default -> {
                Checks.fail("invalid orientation");
                yield null;
            }
        };
    }

    public abstract void offsetChildren(int offset);

    public abstract int getTotalSpace();

    public abstract int getTotalSpaceChange();

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    public abstract int getStartPadding();

    public abstract int getModeInOther();

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMarginStart(View view);

    public abstract int getDecoratedMarginEnd(View view);
}
