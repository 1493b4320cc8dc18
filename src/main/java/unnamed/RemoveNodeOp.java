package unnamed;

/**
 * Op that removes count nodes at index from the current node (Compose Operation.RemoveNode): int
 * arguments index, count.
 */
public final class RemoveNodeOp extends AbstractOp {
    public static final RemoveNodeOp c = new RemoveNodeOp();

    public RemoveNodeOp() {
        super(2, 0);
    }

    @Override
    public void execute(OpContext args, SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext) {
        applier.removeSlots(args.getInt(0), args.getInt(1));
    }
}
