/*
 * Operation step with no arguments that schedules a DeferredOp, holding the tracker and reader, on
 * the reader's current group instead of acting at once.
 */
package unnamed;

public final class YieldingStep extends AbstractOp {
    public static final YieldingStep DEFAULT = new YieldingStep(0, 0, 3);

    public YieldingStep(int ints, int objects, int kind) {
        super(ints, objects, kind);
    }

    @Override
    public final void execute(OpContext frame, SlotWriter writer, Tracer reader, OpState tracker, Aggregator ctx) {
        reader.schedule(reader.currentGroup, new DeferredOp(4, tracker, reader));
    }
}
