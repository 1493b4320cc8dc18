/*
 * Manages a scrim view placed among a ViewGroup's children, with its color taken from the group's
 * plain background. The constructor builds the ScrimView and keeps it hidden and non-drawing. It
 * then attaches an insets listener and a delegate that both refer back to this controller, and
 * either inserts the view at child index 0 or defers that step to an attach listener. The static
 * helpers reduce window insets to the bar area that both systemBars and tappableElement report.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ScrimController {
    public final ScrimView scrimView;
    public final ArrayList items = new ArrayList();
    public InsetsBounds state = InsetsBounds.EMPTY;
    public InsetsBounds previousState = InsetsBounds.EMPTY;
    public int scrimColor = 0;

    public ScrimController(ViewGroup viewGroup) {
        Drawable background = viewGroup.getBackground();
        if (background instanceof ColorDrawable) {
            // Only a ColorDrawable background yields a color; any other background, or none,
            // leaves scrimColor at 0.
            this.scrimColor = ((ColorDrawable) background).getColor();
        }
        ScrimView view0 = new ScrimView(this, viewGroup.getContext(), viewGroup);
        this.scrimView = view0;
        // Starts GONE with drawing skipped.
        view0.setVisibility(View.GONE);
        view0.setWillNotDraw(true);
        IndexedCallback callback = new IndexedCallback(16, this);
        WeakHashMap viewMap = ViewPropertyStore.viewMap;
        InsetsHelper.setInsetsListener(view0, callback);
        ViewPropertyStore.setDelegate(view0, new ScrimDelegate(this));
        // Find the last child whose attach state differs from the parent's
        View view = null;
        // Scans from the last child backward and stops at the first child whose attach state
        // differs from the parent's.
        for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
            View child = viewGroup.getChildAt(childCount);
            if (child.isAttachedToWindow() != viewGroup.isAttachedToWindow()) {
                view = child;
                break;
            }
        }
        // When every child matches, the scrim is added now at index 0 so it draws beneath the
        // others; otherwise insertion is handed to a ChildAttachListener on the mismatched child.
        if (view == null) {
            viewGroup.addView(view0, 0);
        } else {
            view.addOnAttachStateChangeListener(new ChildAttachListener(viewGroup, view0, 0));
        }
    }

    /** The system-bar insets that also take taps (the insets the scrim covers). */
    public static Insets barInsets(androidx.core.view.WindowInsetsCompat insets) {
        // Insets.min works per side, so a bottom of 48 from systemBars and 0 from tappableElement
        // gives 0.
        return Insets.min(insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars()),
                insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.tappableElement()));
    }

    /** The same, counting the bars that are hidden too. */
    public static Insets barInsetsIgnoringVisibility(androidx.core.view.WindowInsetsCompat insets) {
        return Insets.min(insets.getInsetsIgnoringVisibility(androidx.core.view.WindowInsetsCompat.Type.systemBars()),
                insets.getInsetsIgnoringVisibility(androidx.core.view.WindowInsetsCompat.Type.tappableElement()));
    }
}
