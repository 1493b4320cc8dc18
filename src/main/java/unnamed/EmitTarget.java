package unnamed;

/**
 * Tally of what SuspendingSteps.execute handed on: how many values and the last one.
 */
public final class EmitTarget {
    public int count;
    public Object last;
}
