package unnamed;

/**
 * The scope an action is applied in.
 */
public interface ActionScope {
}
