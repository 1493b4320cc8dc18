/*
 * Accessibility delegate for a NestedScrollView that reports the view to accessibility services as
 * a ScrollView. Events and node info carry the current scroll position and range. Scroll actions
 * are offered only in a direction where movement is possible. Performing one scrolls smoothly by
 * one visible page, clamped to the scroll range. Each method casts the incoming view to
 * NestedScrollView.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public final void onInitializeAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        final NestedScrollView nestedScrollView = (NestedScrollView)view;
        accessibilityEvent.setClassName(ScrollView.class.getName());
        accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
        accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
        accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(final View view, final AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // Lets the default delegate fill the wrapped node first, then overrides the class name and
        // scroll state.
        super.defaultDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.wrapped);
        final NestedScrollView nestedScrollView = (NestedScrollView)view;
        accessibilityNodeInfoCompat.setClassName(ScrollView.class.getName());
        if (nestedScrollView.isEnabled()) {
            final int scrollRange = nestedScrollView.getScrollRange();
            if (scrollRange > 0) {
                accessibilityNodeInfoCompat.setScrollable(true);
                // Backward and up are offered only below the top, forward and down only above
                // scrollRange, so in the middle both pairs are present.
                if (nestedScrollView.getScrollY() > 0) {
                    accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                }
                if (nestedScrollView.getScrollY() < scrollRange) {
                    accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(final View view, final int n, final Bundle bundle) {
        // An action the base delegate handles wins; only scroll actions are handled here after
        // that.
        if (super.performAccessibilityAction(view, n, bundle)) {
            return true;
        }
        final NestedScrollView nestedScrollView = (NestedScrollView)view;
        if (!nestedScrollView.isEnabled()) {
            return false;
        }
        int height = nestedScrollView.getHeight();
        final Rect rect = new Rect();
        // Uses the on-screen visible height when the view is untransformed and partly visible, so
        // a page step matches what is actually shown.
        if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
            height = rect.height();
        }
        // Filters the action: 4096, 8192 and the scroll up/down ids fall through to the scroll
        // code, and any other action returns false.
        Label_0175: {
            if (n == 4096) {
                break Label_0175;
            }
            if (n == 8192 || n == android.R.id.accessibilityActionScrollUp) {
                break Label_0175;
            }
            if (n != android.R.id.accessibilityActionScrollDown) {
                return false;
            }
        }
        // One page step is the usable height minus top and bottom padding.
        final int n2 = height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
        int n3;
        // 4096 and scroll-down move forward; 8192 and scroll-up move back. Example: scrollY 300
        // and step 500 going back give max(-200, 0) = 0; going forward with range 600 they give
        // min(800, 600) = 600.
        if (n != 4096 && n != android.R.id.accessibilityActionScrollDown) {
            n3 = Math.max(nestedScrollView.getScrollY() - n2, 0);
        }
        else {
            n3 = Math.min(nestedScrollView.getScrollY() + n2, nestedScrollView.getScrollRange());
        }
        // A target equal to the current position, such as scrolling back at the top, scrolls
        // nothing and returns false.
        if (n3 != nestedScrollView.getScrollY()) {
            nestedScrollView.smoothScrollTo(0, n3, true);
            return true;
        }
        return false;
    }
}
