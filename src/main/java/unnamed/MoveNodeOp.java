package unnamed;

/**
 * Op that moves count nodes of the current node from one index to another (Compose
 * Operation.MoveNode): int arguments from, to, count.
 */
public final class MoveNodeOp extends AbstractOp {
    public static final MoveNodeOp c = new MoveNodeOp();

    public MoveNodeOp() {
        super(3, 0);
    }

    @Override
    public void execute(OpContext args, SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext) {
        applier.moveSlots(args.getInt(0), args.getInt(1), args.getInt(2));
    }
}
