package unnamed;

/** Abstract base of a reader over a flat table ({@link ViewPlaceholder}). */
public abstract class FlatTableReader {
}
