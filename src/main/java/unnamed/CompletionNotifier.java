package unnamed;

/**
 * Told when a fused-location call has completed (RefreshCallback passes its transaction 2 on).
 */
public interface CompletionNotifier {
    void notifyComplete();
}
