package unnamed;

/**
 * The frame-end scheduler that Compose's retained-values store owner takes
 * (LifecycleRetainedValuesStoreOwner.FrameEndScheduler); nothing here schedules through it, so it
 * has no method of its own (R8 dropped it), and FrameEndCallbackReference adapts a composition
 * context's scheduleFrameEndCallback to it.
 */
public interface FrameEndCallbackScheduler {
}
