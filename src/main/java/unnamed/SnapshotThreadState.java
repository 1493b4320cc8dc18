package unnamed;

/**
 * How deeply derived-state calculations are nested on this thread (Compose's calculation-level
 * IntRef).
 */
public final class SnapshotThreadState {
    public int depth;
}
