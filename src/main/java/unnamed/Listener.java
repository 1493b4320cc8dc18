package unnamed;

/** A listener registered with a {@link Publisher}. */
public interface Listener {
}
