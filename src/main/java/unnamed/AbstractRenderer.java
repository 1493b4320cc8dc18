package unnamed;

/**
 * Adds no members, so concrete subclasses must implement the abstract Callbacks methods.
 */
public abstract class AbstractRenderer implements Callbacks {

}
