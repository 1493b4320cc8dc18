/*
 * Operation step that reads one int from its frame and calls the writer's onEnd that many times. A
 * count of zero or below does nothing.
 */
package unnamed;

public final class RepeatStep extends AbstractOp {
    public static final RepeatStep DEFAULT = new RepeatStep(1, 0, 2);

    public RepeatStep(int ints, int objects, int kind) {
        super(ints, objects, kind);
    }

    @Override
    public final void execute(OpContext frame, SlotWriter writer, Tracer reader, OpState tracker, Aggregator ctx) {
        int slack = frame.getInt(0);
        for (int slot = 0; slot < slack; slot++) {
            writer.onEnd();
        }
    }
}
