package unnamed;

/** Listener of changes that a {@link CallbackConfig} reports. */
public interface ChangeListener {
    /** The change happened. */
    void run();
}
