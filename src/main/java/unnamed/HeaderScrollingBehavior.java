/*
 * Layout behavior for a scrolling view placed under a header in a CoordinatorLayout. The override
 * m gives a MATCH_PARENT or WRAP_CONTENT child a height equal to the available height plus the
 * header's total scroll range. The override x places the child just below the header's bottom,
 * inset by padding, margins and, in some cases, window insets, and then lifts it by
 * getOverlapOffset. maxOffset caps that lift, and lastOffset keeps the gap left by gravity.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar$ScrollingViewBehavior;

public abstract class HeaderScrollingBehavior extends tc5 {

    /**
     * The largest number of pixels the child may be lifted under the header; 0 turns the lift off.
     */
    public int maxOffset;

    public final Rect childRect = new Rect();

    public final Rect outRect = new Rect();

    /**
     * The distance from the header's bottom to the child's top after gravity, measured before the
     * overlap lift; it is 0 when no header was found.
     */
    public int lastOffset = 0;

    @Override
    public final boolean m(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec) {
        int height = child.getLayoutParams().height;
        // Only MATCH_PARENT (-1) and WRAP_CONTENT (-2) heights are handled here; a fixed height,
        // or a missing header, returns false.
        if (height == -1 || height == -2) {
            AppBarLayout header = AppBarLayout.ScrollingViewBehavior.z(parent.e(child));
            if (header != null) {
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                if (availableHeight > 0) {
                    // When the header fits system windows, two values from the last window insets
                    // are added back to the available height.
                    if (header.getFitsSystemWindows()) {
                        CompatWindowInsets insets = parent.getLastWindowInsets();
                        if (insets != null) {
                            availableHeight += insets.d() + insets.a();
                        }
                    }
                } else {
                    // A spec size of 0 falls back to the parent's current height.
                    availableHeight = parent.getHeight();
                }
                // The child gets room for the visible area plus everything the header can scroll
                // away; for example, a 1000 px area and a 300 px scroll range give 1300.
                int childLpHeight = header.getTotalScrollRange() + availableHeight;
                int topInset = header.getMeasuredHeight();
                // The search bar subclass keeps the full height and moves the child up by the
                // header's measured height instead. Every other subclass clears the translation
                // and subtracts that height; for example, 1300 − 200 = 1100.
                if (this instanceof SearchBar$ScrollingViewBehavior) {
                    child.setTranslationY(-topInset);
                } else {
                    child.setTranslationY(0.0f);
                    childLpHeight -= topInset;
                }
                // MATCH_PARENT asks for exactly the computed height, and WRAP_CONTENT asks for at
                // most that height.
                parent.m(child, parentWidthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(childLpHeight, height == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
                return true;
            }
        }
        return false;
    }

    @Override
    public final void x(CoordinatorLayout parent, View child, int layoutDirection) {
        View header = AppBarLayout.ScrollingViewBehavior.z(parent.e(child));
        if (header != null) {
            xf0 lp = (xf0) child.getLayoutParams();
            int l = parent.getPaddingLeft() + lp.leftMargin;
            int t = header.getBottom() + lp.topMargin;
            int r = (parent.getWidth() - parent.getPaddingRight()) - lp.rightMargin;
            // The bottom edge is shifted down by the header's bottom, so the frame keeps the
            // parent's full height measured from the header downward.
            int b = ((header.getBottom() + parent.getHeight()) - parent.getPaddingBottom()) - lp.bottomMargin;
            Rect rect = this.childRect;
            rect.set(l, t, r, b);
            CompatWindowInsets insets = parent.getLastWindowInsets();
            // Horizontal insets shrink the frame only when the parent fits system windows and the
            // child does not.
            if (!(insets == null || !parent.getFitsSystemWindows() || child.getFitsSystemWindows())) {
                rect.left += insets.b();
                rect.right -= insets.c();
            }
            int i = lp.c;
            // A gravity of 0 means unset and falls back to 8388659, which is Gravity.TOP |
            // Gravity.START.
            if (i == 0) {
                i = 8388659;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            Rect rect2 = this.outRect;
            Gravity.apply(i, w, h, rect, rect2, layoutDirection);
            // The child is moved up by the overlap, so it slides under the header by that many
            // pixels.
            int overlap = getOverlapOffset(header);
            child.layout(rect2.left, rect2.top - overlap, rect2.right, rect2.bottom - overlap);
            this.lastOffset = rect2.top - header.getBottom();
            return;
        }
        // When there is no header, layout is passed to the parent's l call and the recorded offset
        // is cleared.
        parent.l(layoutDirection, child);
        this.lastOffset = 0;
    }

    public final int getOverlapOffset(View headerView) {
        // A zero cap returns 0 at once, so no overlap is worked out.
        if (this.maxOffset == 0) {
            return 0;
        }
        float overlayPercent = 0.0f;
        if (headerView instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) headerView;
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            int preScrollDown = appBarLayout.getDownNestedPreScrollRange();
            int offset = 0;
            uf0 behavior = ((xf0) appBarLayout.getLayoutParams()).a;
            if (behavior instanceof AppBarLayout.BaseBehavior) {
                offset = ((AppBarLayout.BaseBehavior) behavior).y();
            }
            // A fraction is worked out only when the header has no pre-scroll-down range, or when
            // its offset has not yet used up that range; otherwise it stays 0.
            if (preScrollDown == 0 || totalScrollRange + offset > preScrollDown) {
                int range = totalScrollRange - preScrollDown;
                if (range != 0) {
                    // For example, with a scroll range of 300, a pre-scroll of 100 and an offset
                    // of −150, the test gives 150 > 100 and the fraction is −150 / 200 + 1 = 0.25.
                    // With maxOffset 40, the value passed on is 10.
                    overlayPercent = ((float) offset) / range + 1.0f;
                }
            }
        }
        return pl0.g((int) (overlayPercent * this.maxOffset), 0, this.maxOffset);
    }

    public HeaderScrollingBehavior() {}

    public HeaderScrollingBehavior(int unused) {
        super(0);
    }
}
