package unnamed;

/**
 * Op that descends the applier into each of the nodes in its one object argument, in order
 * (Compose Operation.Downs).
 */
public final class DownsOp extends AbstractOp {
    public static final DownsOp c = new DownsOp();

    public DownsOp() {
        super(0, 1);
    }

    @Override
    public void execute(OpContext args, SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext) {
        Object[] nodes = (Object[]) args.getObject(0);
        for (Object node : nodes) {
            applier.setValue(node);
        }
    }
}
