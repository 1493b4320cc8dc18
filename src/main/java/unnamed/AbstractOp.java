package unnamed;

/**
 * One kind of change a composition records for later (Compose changelist Operation): a takes
 * that many int arguments and b that many object arguments from the ComposeNodeApplier it sits
 * in. The three-argument constructor carries the Kotlin default mask: bit 1 leaves the int count
 * at 0, bit 2 the object count.
 */
public abstract class AbstractOp {
    public final int a;
    public final int b;

    public AbstractOp(int ints, int objects) {
        this.a = ints;
        this.b = objects;
    }

    public AbstractOp(int ints, int objects, int defaults) {
        this((defaults & 1) != 0 ? 0 : ints, (defaults & 2) != 0 ? 0 : objects);
    }

    /**
     * Applies the change: args holds this op's arguments, applier walks the node tree, slots is
     * the slot table being written, state collects what is remembered and forgotten.
     */
    public abstract void execute(OpContext args, SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext);

    /** The slot-table anchor this op works at; ops without one have none. */
    public SlotAnchor getAnchor(OpContext args) {
        return null;
    }
}
