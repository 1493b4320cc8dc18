/*
 * Runs an action once, just before the view's next draw, then removes itself from both the
 * pre-draw and the attach-state listener lists. It keeps the view's current ViewTreeObserver
 * because an observer can die when the view is reattached. Detaching the view unregisters
 * everything without running the action.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class DeferredPreDrawAction implements ViewTreeObserver.OnPreDrawListener,
        View.OnAttachStateChangeListener {
    public ViewTreeObserver observer;
    public final View view;
    public final Runnable action;

    public DeferredPreDrawAction(View view, Runnable action) {
        this.view = view;
        observer = view.getViewTreeObserver();
        this.action = action;
    }

    public static void runOnPreDraw(View view, Runnable action) {
        if (view == null) {
            // A null view is reported through ArgumentChecks.failNull and nothing is registered.
            ArgumentChecks.failNull("view == null");
            return;
        }
        DeferredPreDrawAction listener = new DeferredPreDrawAction(view, action);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    @Override
    public boolean onPreDraw() {
        // The cached observer may be dead after reattachment, so removal falls back to the view's
        // current observer.
        if (observer.isAlive())
            observer.removeOnPreDrawListener(this);
        else view.getViewTreeObserver().removeOnPreDrawListener(this);
        view.removeOnAttachStateChangeListener(this);
        action.run();
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        observer = view.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View detachedView) {
        if (observer.isAlive())
            observer.removeOnPreDrawListener(this);
        else this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        this.view.removeOnAttachStateChangeListener(this);
    }
}
