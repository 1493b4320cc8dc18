package unnamed;

/**
 * Holds one CircularProgressView reference, fixed at construction.
 */
public final class CircularProgressHolder {
    public final CircularProgressView wrapped;
    public CircularProgressHolder(CircularProgressView wrapped) { this.wrapped = wrapped; }
}
