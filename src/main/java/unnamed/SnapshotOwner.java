package unnamed;

/**
 * What a draw snapshot is taken of: the owner whose drawing a SnapshotSource follows.
 */
public interface SnapshotOwner {
}
