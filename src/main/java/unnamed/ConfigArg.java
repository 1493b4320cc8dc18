package unnamed;

/** Receives the values of a source ({@link VersionedObserver}). */
public interface ConfigArg {
    void onValue(Object value);
}
