/*
 * Attach-state listener whose behaviour is chosen by kind, with view and payload cast to fit that
 * kind. Kind 0 inserts a draw container into the view on attach or detach, then unregisters. Kind
 * 1 waits for the first attach to start observing the view tree's lifecycle, storing the result in
 * a shared reference. Every other kind does nothing on attach and disposes a compose view's
 * composition on detach.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.graphics.layer.view.DrawChildContainer;
import androidx.compose.ui.platform.AbstractComposeView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.internal.Ref;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final View view;
    public final Object payload;

    public AttachStateListener(View view, Object payload, int kind) {
        this.kind = kind;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (kind) {
            case 0: {
                ((ViewGroup) view).addView((DrawChildContainer) payload, 0);
                // Index 0 makes the container the first child, so it draws beneath the others, and
                // unregistering makes the insertion happen once.
                v.removeOnAttachStateChangeListener(this);
                return;
            }
            case 1: {
                ClickTaskRunner host = (ClickTaskRunner) view;
                LifecycleOwner parent = ViewTreeLifecycleOwner.get(host);
                if (parent == null) {
                    // A view tree without a lifecycle owner is treated as fatal: the problem is
                    // reported and the method then throws, so payload is never set.
                    ErrorReporter.report("View tree for " + host + " has no ViewTreeLifecycleOwner");
                    throw new KotlinNothingValueException();
                }
                ((Ref.ObjectRef) payload).element = SvgPathParser.observeLifecycle(host, parent.getLifecycle());
                // Unregistering after the first attach means the lifecycle is observed once, even
                // if the view is detached and attached again.
                host.removeOnAttachStateChangeListener(this);
                return;
            }
            default:
                // For kinds other than 0 and 1, attaching does nothing.
                onAttachGuard(v);
        }
    }

    /**
     * Empty on purpose: only detach matters for these kinds.
     */
    private void onAttachGuard(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (kind) {
            case 0: {
                ((ViewGroup) view).addView((DrawChildContainer) payload, 0);
                v.removeOnAttachStateChangeListener(this);
                return;
            }
            case 1: {
                return;
            }
            default:
                onDetachGuard(v);
        }
    }

    /**
     * Unregisters from the stored view, not from the argument, and then disposes the composition
     * held in payload.
     */
    private void onDetachGuard(View v) {
        view.removeOnAttachStateChangeListener(this);
        ((AbstractComposeView) payload).disposeComposition();
    }
}
