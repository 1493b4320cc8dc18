package unnamed;

/** The dispatcher a {@link ResourceIterable} hands its resources through; DEFAULT is shared. */
public final class ActionRegistry {
    public static final ActionRegistry DEFAULT = new ActionRegistry();
}
