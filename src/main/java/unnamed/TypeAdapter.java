package unnamed;

/** Converts between the two classes of a {@link TypeBinding}. */
public interface TypeAdapter {
}
