/*
 * A GridLayoutManager whose smooth scrolls run slower than the default. It gives
 * LinearSmoothScroller 100 ms per inch and 1.5 times its deceleration time, and the scroller takes
 * its direction from this class. The context from construction is kept only to build that
 * scroller.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MaterialYouLayoutManager extends GridLayoutManager {
    private static final float MILLISECONDS_PER_INCH = 100f;
    private final Context context;

    public MaterialYouLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    public MaterialYouLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // The vector follows the grid's orientation, with its sign taken from the first visible
        // item and flipped for a reverse layout.
        int direction = targetPosition > findFirstVisibleItemPosition() ? 1 : -1;
        if (getReverseLayout()) {
            direction = -direction;
        }
        return getOrientation() == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is in milliseconds per pixel: at 480 dpi, 100 / 480 is about 0.21 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            public int calculateTimeForDeceleration(int dx) {
                // The product is truncated to whole milliseconds.
                return (int) (super.calculateTimeForDeceleration(dx) * 1.5);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MaterialYouLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
