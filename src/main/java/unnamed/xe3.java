package unnamed;

/**
 * Op that removes count nodes at index from the current node (Compose Operation.RemoveNode): int
 * arguments index, count.
 */
public final class xe3 extends AbstractOp {
    public static final xe3 c = new xe3();

    public xe3() {
        super(2, 0);
    }

    @Override
    public void execute(OpContext args, SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext) {
        applier.removeSlots(args.getInt(0), args.getInt(1));
    }
}
