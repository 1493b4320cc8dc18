package unnamed;

/** The dispatcher a {@link ResourceIterable} hands its resources through; DEFAULT is shared. */
public final class ActionRegistry implements CacheProvider {
    public static final ActionRegistry DEFAULT = new ActionRegistry();

    /**
     * Which of the small classes R8 merged into this one an instance plays; kind 0 is a plain
     * straight edge of a Material shape (its EdgeTreatment).
     */
    public final int kind;

    public ActionRegistry() {
        this(0);
    }

    public ActionRegistry(int kind) {
        this.kind = kind;
    }
}
