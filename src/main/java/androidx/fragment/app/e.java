package androidx.fragment.app;

import androidx.core.os.CancellationSignal;

/**
 * A special effect of an operation (DefaultSpecialEffectsController.SpecialEffectsInfo, private in
 * the library) under the name R8 gave it: the operation and the signal its effect was started
 * with; a() marks that effect complete on the operation.
 */
public class e {
    public final a0 operation;
    public final CancellationSignal signal;

    public e(a0 operation, CancellationSignal signal) {
        this.operation = operation;
        this.signal = signal;
    }

    public final void a() {
        this.operation.completeSpecialEffect(this.signal);
    }
}
