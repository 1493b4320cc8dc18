package unnamed;

/**
 * A mutable holder for a capture's enabled flag and its size.
 */
public final class CaptureState {
    public boolean enabled;
    public int width;
    public int height;
}
