package unnamed;

/**
 * A Kotlin declaration container backed by a Java class.
 */
public interface ClassBasedDeclarationContainer {
    Class getJClass();
}
