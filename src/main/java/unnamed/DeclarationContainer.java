package unnamed;

/**
 * The owner that a named declaration belongs to (a class or file of declarations).
 */
public interface DeclarationContainer {
}
