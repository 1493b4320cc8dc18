package unnamed;

/** The parent a {@link ObjectWrapperRoot} wrapper can be given. */
public final class CompatWindowInsets {
}
