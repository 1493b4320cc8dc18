package unnamed;

/**
 * Marks a lazy value that has not been computed yet, so that null stays a valid computed value.
 */
public final class UninitializedMarker {
    public static final UninitializedMarker INSTANCE = new UninitializedMarker();

    private UninitializedMarker() {
    }
}
