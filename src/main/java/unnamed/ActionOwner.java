package unnamed;

/**
 * Owner of the actions a SetupScope applies.
 */
public interface ActionOwner {
}
