package unnamed;

/**
 * A recorded list of ops with their arguments (Compose changelist Operations): g holds the ops
 * (h of them), i their int arguments (j used), objectArgs their object arguments. S pushes an op
 * and reserves its arguments, which the writer then fills at the end of i and objectArgs; forward
 * runs them all in order and empties the list.
 */
public final class ComposeNodeApplier {
    public AbstractOp[] g = new AbstractOp[16];
    public int h;
    public int[] i = new int[16];
    public int j;
    public Object[] objectArgs = new Object[16];
    public int objectArgsSize;

    public final void S(AbstractOp op) {
        if (h == g.length) {
            AbstractOp[] grown = new AbstractOp[h * 2];
            System.arraycopy(g, 0, grown, 0, h);
            g = grown;
        }
        g[h++] = op;
        if (j + op.a > i.length) {
            int[] grown = new int[Math.max(i.length * 2, j + op.a)];
            System.arraycopy(i, 0, grown, 0, j);
            i = grown;
        }
        j += op.a;
        if (objectArgsSize + op.b > objectArgs.length) {
            Object[] grown = new Object[Math.max(objectArgs.length * 2, objectArgsSize + op.b)];
            System.arraycopy(objectArgs, 0, grown, 0, objectArgsSize);
            objectArgs = grown;
        }
        objectArgsSize += op.b;
    }

    /** Executes every recorded op against applier and slots, then clears the list. */
    public final void forward(SlotWriter applier, Tracer slots, OpState state, Aggregator errorContext) {
        OpContext args = new OpContext(this);
        for (int index = 0; index < h; index++) {
            AbstractOp op = g[index];
            op.execute(args, applier, slots, state, errorContext);
            args.intStart += op.a;
            args.objectStart += op.b;
        }
        java.util.Arrays.fill(objectArgs, 0, objectArgsSize, null);
        java.util.Arrays.fill(g, 0, h, null);
        h = 0;
        j = 0;
        objectArgsSize = 0;
    }
}
