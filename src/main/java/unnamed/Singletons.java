/*
 * Holds two shared static instances, each created once at class load, with arguments 23 and 24.
 */
package unnamed;

public abstract class Singletons {
    public static final IndexedHandler mainCache = new IndexedHandler(23);
    public static final ActionRegistry secondaryCache = new ActionRegistry(24);
}
