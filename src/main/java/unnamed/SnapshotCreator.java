package unnamed;

/**
 * Something that takes a snapshot of what it holds (MultiRoleAdapter's snapshot role over a
 * SnapshotSource).
 */
public interface SnapshotCreator {
    Object createSnapshot();
}
