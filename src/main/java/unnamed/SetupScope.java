package unnamed;

/**
 * Scope that applies a named setup of an action owner.
 */
public interface SetupScope {
    void apply(ActionOwner owner, String name);
}
