package unnamed;

/**
 * Receives the values of a source ({@link VersionedObserver}). The callers name the one method
 * onValue or onResult (R8 merged both); an implementation overrides one of the two.
 */
public interface ConfigArg {
    default void onValue(Object value) {
        onResult(value);
    }

    default void onResult(Object value) {
        onValue(value);
    }

    /** The value of input, worked out with resolver. */
    static Object resolve(InputHandle input, EmptyResolver resolver) {
        return input.resolve(resolver);
    }
}
