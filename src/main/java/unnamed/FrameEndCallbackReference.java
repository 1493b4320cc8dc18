/*
 * Wraps a CompositionContext so it can be handed out as a scope function and compared through that
 * function. getScope builds a new bound reference to the owner's scheduleFrameEndCallback on every
 * call. equals and hashCode both delegate to that reference, so two wrappers match when their
 * references compare equal.
 */
package unnamed;

import androidx.compose.runtime.CompositionContext;

import kotlin.Function;
import kotlin.jvm.functions.Function0;

public final class FrameEndCallbackReference implements FrameEndCallbackScheduler, ScopeProvider {
    public final CompositionContext owner;

    public FrameEndCallbackReference(CompositionContext owner) {
        this.owner = owner;
    }

    @Override // unnamed.ScopeProvider
    public final Function getScope() {
        return new BoundMethodReference(1, this.owner, CompositionContext.class, "scheduleFrameEndCallback", "scheduleFrameEndCallback(Lkotlin/jvm/functions/Function0;)Landroidx/compose/runtime/CancellationHandle;", 0, 0);
    }

    @Override
    public final boolean equals(Object obj) {
        // The other object must implement both interfaces; anything else, including null, is
        // unequal.
        if ((obj instanceof FrameEndCallbackScheduler) && (obj instanceof ScopeProvider)) {
            return getScope().equals(((ScopeProvider) obj).getScope());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getScope().hashCode();
    }
}
