package unnamed;

/**
 * Implementations decide whether each call returns a new instance.
 */
public interface ClassFactory {

    /**
     * Creates an instance for the given class.
     */
    Object create(Class vClass);
}
