package unnamed;

/** What applying a snapshot came to (Compose's SnapshotApplyResult): SUCCESS once it applied. */
public final class SnapshotApplyResult {
    public static final SnapshotApplyResult SUCCESS = new SnapshotApplyResult(true);

    public final boolean succeeded;

    public SnapshotApplyResult(boolean succeeded) {
        this.succeeded = succeeded;
    }
}
