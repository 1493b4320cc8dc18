package unnamed;

/**
 * Op that moves count nodes of the current node from one index to another (Compose
 * Operation.MoveNode): int arguments from, to, count.
 */
public final class ue3 extends AbstractOp {
    public static final ue3 c = new ue3();

    public ue3() {
        super(3, 0);
    }

    @Override
    public void execute(OpContext args, SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext) {
        applier.moveSlots(args.getInt(0), args.getInt(1), args.getInt(2));
    }
}
