package unnamed;

/**
 * Collector state that SuspendingRequest and FlowSubscriberContinuation save across a suspension.
 */
public interface SuspendedCollectorState {
}
