package unnamed;

/** The owner that a {@link WeakCallback} calls back. */
public interface CallbackTarget {
    void onCallback();
}
