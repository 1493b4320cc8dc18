package unnamed;

import java.util.function.Supplier;

/** Makes the reusable helpers that marshalers keep in their slot table: kind 9 a map size accumulator. */
public final class PoolStats implements Supplier {
    public final int kind;

    public PoolStats(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 9:
                return new MapSizeAccumulator();
            default:
                throw new IllegalArgumentException("No helper of kind " + kind);
        }
    }
}
