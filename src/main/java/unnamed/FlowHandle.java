package unnamed;

/**
 * Open/closed state of a flow that SuspendingSteps.execute feeds: once closed, nothing more is
 * handed on.
 */
public final class FlowHandle {
    public boolean closed;
}
