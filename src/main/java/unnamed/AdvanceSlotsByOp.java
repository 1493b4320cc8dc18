package unnamed;

/**
 * Op that moves the slot writer forward by its one int argument (Compose
 * Operation.AdvanceSlotsBy).
 */
public final class AdvanceSlotsByOp extends AbstractOp {
    public static final AdvanceSlotsByOp c = new AdvanceSlotsByOp();

    public AdvanceSlotsByOp() {
        super(1, 0);
    }

    @Override
    public void execute(OpContext args, SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext) {
        slots.advanceBy(args.getInt(0));
    }
}
