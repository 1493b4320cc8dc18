package unnamed;

/**
 * One class standing for several small stateless objects (a lock monitor, a marker value, ...),
 * told apart by kind.
 */
public final class CachedLambdaFactory {
    public final int kind;

    public CachedLambdaFactory(int kind) {
        this.kind = kind;
    }
}
