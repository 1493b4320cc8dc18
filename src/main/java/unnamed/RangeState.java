package unnamed;

/**
 * The range (from, to) a session holds, and whether an update of it is still pending.
 */
public final class RangeState {
    public boolean pending;
    public long from;
    public long to;
}
