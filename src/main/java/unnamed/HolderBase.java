package unnamed;

/**
 * Base of the value holders; it holds nothing itself.
 */
public abstract class HolderBase {
}
