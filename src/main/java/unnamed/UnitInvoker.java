/*
 * Function0 wrapper that calls owner.run() and returns Unit, so a UnitOwner can be passed where a
 * Kotlin no-argument lambda is expected.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class UnitInvoker implements Function0 {
    public final int mode;
    public final UnitOwner owner;

    public UnitInvoker(UnitOwner owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Each branch does the same thing, so any mode value produces exactly one owner.run()
        // call.
        return switch (mode) {
            case 0 -> {
                owner.run();
                yield Unit.INSTANCE;
            }
            default -> {
                owner.run();
                yield Unit.INSTANCE;
            }
        };
    }
}
