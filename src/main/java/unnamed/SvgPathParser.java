package unnamed;

import androidx.compose.ui.platform.AbstractComposeView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Static helpers of Compose UI that R8 merged into one class. observeLifecycle disposes a
 * compose view's composition when lifecycle is destroyed (Compose's installForLifecycle, the
 * ViewCompositionStrategy that follows the view tree's lifecycle).
 */
public final class SvgPathParser {
    private SvgPathParser() {
    }

    /**
     * Ties view's composition to lifecycle: on ON_DESTROY the composition is disposed. An already
     * destroyed lifecycle is an error. Returns the function that unties them.
     */
    public static Function0 observeLifecycle(AbstractComposeView view, Lifecycle lifecycle) {
        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.DESTROYED) <= 0) {
            throw new IllegalStateException("Cannot configure " + view + " to disposeComposition at Lifecycle ON_DESTROY: " + lifecycle + " is already destroyed");
        }
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                view.disposeComposition();
            }
        };
        lifecycle.addObserver(observer);
        return () -> {
            lifecycle.removeObserver(observer);
            return Unit.INSTANCE;
        };
    }

    /** modifier filling fraction of the width it may take (Compose's Modifier.fillMaxWidth). */
    public static androidx.compose.ui.Modifier fillWidth(androidx.compose.ui.Modifier modifier, float fraction) {
        return androidx.compose.foundation.layout.SizeKt.fillMaxWidth(modifier, fraction);
    }

    /** modifier with a height of height dp (Compose's Modifier.height). */
    public static androidx.compose.ui.Modifier fixedHeight(androidx.compose.ui.Modifier modifier, float height) {
        return ComposeInterop.height(modifier, height);
    }
}
