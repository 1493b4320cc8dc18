package unnamed;

import kotlin.jvm.functions.Function0;

/** A posted call, chosen by kind. Kind 1 runs target, a Function0. */
public final class ConfigRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ConfigRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 1) {
            throw new IllegalArgumentException("ConfigRunnable kind " + kind + " has no action");
        }
        ((Function0) target).invoke();
    }
}
