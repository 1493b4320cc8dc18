package unnamed;

/** A reader that a {@link RegisteredReader} registers. */
public interface gd5 {
}
