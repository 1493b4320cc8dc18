package unnamed;

/** The client an {@link o80} result is computed for. */
public final class gc {
}
