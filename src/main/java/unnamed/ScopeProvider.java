package unnamed;

/**
 * Exposes the Provider used as this object's scope.
 */
public interface ScopeProvider {
    Provider getScope();
}
