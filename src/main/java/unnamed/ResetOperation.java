/*
 * Rewinds the tracer to its first group and slot, zeroing the slot end and node count, and reports
 * an error if called while inserting.
 */
package unnamed;

public final class ResetOperation extends AbstractOp {
    public static final ResetOperation DEFAULT = new ResetOperation(0, 0, 3);

    @Override
    public final void execute(OpContext context, SlotWriter applier, Tracer tracer, OpState state, Aggregator agg) {
        if (tracer.insertCount != 0) {
            ErrorReporter.reportError("Cannot reset when inserting");
        }
        tracer.refreshMarks();
        tracer.currentGroup = 0;
        // The group end is capacity minus gap length, so capacity 32 with a gap of 8 gives an end
        // of 24.
        tracer.currentGroupEnd = tracer.capacity() - tracer.groupGapLength;
        tracer.currentSlot = 0;
        tracer.currentSlotEnd = 0;
        tracer.nodeCount = 0;
    }

    public ResetOperation(int intCount, int objectCount, int mode) {
        super(intCount, objectCount, mode);
    }
}
