/*
 * Feeds window insets and IME animation frames into a WindowInsetsHolder. onPrepare raises both
 * animating and ended. While ended is set, onApplyWindowInsets only updates the IME target, and
 * onProgress pushes each frame. onEnd clears the flags and applies the last recorded insets. run
 * does the same when onPrepare was never followed by onStart. Insets are consumed whenever the
 * holder consumes them.
 */
package unnamed;

import android.view.View;

import androidx.compose.foundation.layout.WindowInsetsHolder;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

// Listen for insets on the view.
public final class InsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback implements Runnable, Updater, View.OnAttachStateChangeListener {

    /**
     * Set from onPrepare until onStart. run uses it to detect a prepare that no animation
     * followed.
     */
    public boolean animating;

    /**
     * Set from onPrepare until onEnd, so direct inset updates wait for the animation.
     */
    public boolean ended;

    public WindowInsetsCompat lastInsets;

    public final WindowInsetsHolder host;

    public InsetsAnimationCallback(WindowInsetsHolder host) {
        // Dispatch mode 1 continues the animation into child views. Mode 0 stops it here when the
        // holder consumes insets.
        super(!host.getConsumes() ? 1 : 0);
        this.host = host;
    }

    @Override
    public final void onEnd(WindowInsetsAnimationCompat animation) {
        this.animating = false;
        this.ended = false;
        WindowInsetsCompat insetsHolder = this.lastInsets;
        // Zero-duration animations, or no recorded insets, leave the holder untouched.
        if (animation.getDurationMillis() > 0 && insetsHolder != null) {
            WindowInsetsHolder store = this.host;
            store.updateImeAnimationSource(insetsHolder);
            store.updateImeAnimationTarget(insetsHolder);
            store.update(insetsHolder, 0);
        }
        this.lastInsets = null;
    }

    @Override
    public final void onPrepare(WindowInsetsAnimationCompat animation) {
        this.animating = true;
        this.ended = true;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsHolder) {
        this.lastInsets = insetsHolder;
        WindowInsetsHolder store = this.host;
        store.updateImeAnimationTarget(insetsHolder);
        boolean isAnimating = this.animating;
        // Outside any animation, the insets are applied at once as both the source and the current
        // state.
        if (!isAnimating && !this.ended) {
            store.updateImeAnimationSource(insetsHolder);
            store.update(insetsHolder, 0);
        }
        return store.getConsumes() ? WindowInsetsCompat.CONSUMED : insetsHolder;
    }

    @Override
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insetsHolder, List list) {
        WindowInsetsHolder store = this.host;
        store.update(insetsHolder, 0);
        return store.getConsumes() ? WindowInsetsCompat.CONSUMED : insetsHolder;
    }

    @Override
    public final WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat compositeHelper) {
        this.animating = false;
        return compositeHelper;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        // Requesting insets on attach makes onApplyWindowInsets run with the view's current
        // insets.
        view.requestApplyInsets();
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.animating) {
            this.animating = false;
            this.ended = false;
            WindowInsetsCompat insetsHolder = this.lastInsets;
            if (insetsHolder != null) {
                WindowInsetsHolder store = this.host;
                store.updateImeAnimationSource(insetsHolder);
                store.update(insetsHolder, 0);
                this.lastInsets = null;
            }
        }
    }
}
