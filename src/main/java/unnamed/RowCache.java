package unnamed;

/**
 * The cache of the ConstraintLayout solver (its Cache): what rows are built with.
 */
public final class RowCache {
}
