package unnamed;

/**
 * Holds a scope whose work execute runs.
 */
public interface ScopeHolder {
    void execute();
}
