package unnamed;

/**
 * A frame clock that can be paused (Compose's PausableMonotonicFrameClock): queue is its latch,
 * which holds back the callers waiting for a frame while the clock is paused.
 */
public final class ContinuationHolder {
    public final ResumeQueue queue = new ResumeQueue();
}
