package androidx.fragment.app;

import androidx.core.os.CancellationSignal;

/**
 * An operation of a special-effects controller (SpecialEffectsController.Operation) under the name
 * R8 gave it: a() cancels it.
 */
public class a0 extends SpecialEffectsController.Operation {

    public a0(SpecialEffectsController.Operation.State finalState, SpecialEffectsController.Operation.LifecycleImpact lifecycleImpact, Fragment fragment, CancellationSignal cancellationSignal) {
        super(finalState, lifecycleImpact, fragment, cancellationSignal);
    }

    public final void a() {
        cancel();
    }
}
