package unnamed;

/**
 * A modifier element that carries semantics (Compose SemanticsModifier): d is its configuration.
 */
public interface SemanticsModifier {
    SemanticsConfig d();
}
