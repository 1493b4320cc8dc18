package unnamed;

import android.view.View;
import android.view.WindowInsetsAnimation;

import java.util.List;

// Listen for insets on the view.
public final class InsetsAnimationCallback extends CarouselStrategy2 implements Runnable, Updater, View.OnAttachStateChangeListener {

    public boolean animating;

    public boolean ended;

    public InsetsHolder lastInsets;

    public final InsetsStore host;

    public InsetsAnimationCallback(InsetsStore host) {
        // Passes 1 when host does not consume insets, and 0 otherwise.
        super(!host.consumes ? 1 : 0);
        this.host = host;
    }

    /**
     * Clears both flags. A zero-length animation leaves the stored insets untouched; otherwise
     * source and target both take the last insets. lastInsets is dropped either way.
     */
    @Override
    public final void onEnd(InsetsAnimation animation) {
        this.animating = false;
        this.ended = false;
        InsetsHolder insetsHolder = this.lastInsets;
        if (((WindowInsetsAnimation) animation.impl.animation).getDurationMillis() > 0 && insetsHolder != null) {
            InsetsImpl insetsImpl = insetsHolder.impl;
            InsetsStore store = this.host;
            store.sourceInsets.setValue(InsetsConverter.toValues(insetsImpl.getInsetsForType(8)));
            store.targetInsets.setValue(InsetsConverter.toValues(insetsImpl.getInsetsForType(8)));
            InsetsStore.update(store, insetsHolder);
        }
        this.lastInsets = null;
    }

    @Override
    public final void onStart(InsetsAnimation animation) {
        // ended stays true until onEnd or run, so onApplyInsets skips direct updates even after
        // progress clears animating.
        this.animating = true;
        this.ended = true;
    }

    @Override
    public final InsetsHolder onApplyInsets(View view, InsetsHolder insetsHolder) {
        // Target always follows the newest insets. Source and the store update only when no
        // animation is pending.
        this.lastInsets = insetsHolder;
        InsetsStore store = this.host;
        InsetsImpl insetsImpl = insetsHolder.impl;
        store.targetInsets.setValue(InsetsConverter.toValues(insetsImpl.getInsetsForType(8)));
        boolean isAnimating = this.animating;
        if (!isAnimating && !this.ended) {
            store.sourceInsets.setValue(InsetsConverter.toValues(insetsImpl.getInsetsForType(8)));
            InsetsStore.update(store, insetsHolder);
        }
        // Returns CONSUMED when the host consumes, so child views never see these insets.
        return store.consumes ? InsetsHolder.CONSUMED : insetsHolder;
    }

    @Override
    public final InsetsHolder onProgress(InsetsHolder insetsHolder, List list) {
        InsetsStore store = this.host;
        InsetsStore.update(store, insetsHolder);
        return store.consumes ? InsetsHolder.CONSUMED : insetsHolder;
    }

    @Override
    public final CompositeHelper onAnimationProgress(InsetsAnimation animation, CompositeHelper compositeHelper) {
        this.animating = false;
        return compositeHelper;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        // Requests a fresh dispatch so insets arrive once the view is attached.
        view.requestApplyInsets();
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }

    /**
     * Fallback when animating was never cleared by progress: apply the last insets directly.
     */
    @Override // java.lang.Runnable
    public final void run() {
        if (this.animating) {
            this.animating = false;
            this.ended = false;
            InsetsHolder insetsHolder = this.lastInsets;
            if (insetsHolder != null) {
                InsetsStore store = this.host;
                store.sourceInsets.setValue(InsetsConverter.toValues(insetsHolder.impl.getInsetsForType(8)));
                InsetsStore.update(store, insetsHolder);
                this.lastInsets = null;
            }
        }
    }
}
