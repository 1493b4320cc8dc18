package unnamed;

/** The parent a {@link vj5} wrapper can be given. */
public final class nk5 {
}
