package unnamed;

/**
 * A Kotlin class reference, standing for a Java class.
 */
public interface KClassMarker {
    Class getJClass();
}
