package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Waits for a view to be attached, then adds a view to a parent at an index, once: a
 * ScrimController's detector goes behind the root's children when the child that was not yet
 * attached like its parent becomes attached.
 */
public final class ChildAttachListener implements View.OnAttachStateChangeListener {
    public final ViewGroup parent;
    public final View view;
    public final int index;

    public ChildAttachListener(ViewGroup parent, View view, int index) {
        this.parent = parent;
        this.view = view;
        this.index = index;
    }

    @Override
    public void onViewAttachedToWindow(View attached) {
        attached.removeOnAttachStateChangeListener(this);
        parent.addView(view, index);
    }

    @Override
    public void onViewDetachedFromWindow(View detached) {
    }
}
