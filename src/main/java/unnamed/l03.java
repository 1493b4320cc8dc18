package unnamed;

/** What applying a snapshot came to (Compose's SnapshotApplyResult): SUCCESS once it applied. */
public final class l03 {
    public static final l03 SUCCESS = new l03(true);

    public final boolean succeeded;

    public l03(boolean succeeded) {
        this.succeeded = succeeded;
    }
}
