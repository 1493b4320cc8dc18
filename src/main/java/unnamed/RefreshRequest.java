package unnamed;

/**
 * A request to refresh, of the given kind.
 */
public final class RefreshRequest {
    public final int kind;

    public RefreshRequest(int kind) {
        this.kind = kind;
    }
}
