package androidx.fragment.app;

import androidx.core.os.CancellationSignal;

/**
 * The animation effect of an operation (DefaultSpecialEffectsController.AnimationInfo) under the
 * name R8 gave it.
 */
public class d extends e {

    public d(a0 operation, CancellationSignal signal) {
        super(operation, signal);
    }
}
