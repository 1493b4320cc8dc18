package unnamed;

/**
 * The state of a Lottie content that keeps a built path: isDirty asks for a rebuild.
 */
public final class ContentState {
    public boolean isDirty;
}
