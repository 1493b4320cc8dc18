package unnamed;

/**
 * Callable whose behavior depends on kind. The expected type of target depends on kind as well.
 */
public final class DispatchFunction implements SuspendToken {
    public final int kind;
    public final Object target;

    public DispatchFunction(int arity, Object function) {
        this.kind = arity;
        this.target = function;
    }

    /**
     * Always produces kind 2, with jobSupport as the target.
     */
    public DispatchFunction(CancellableState jobSupport, ContinuationDelegate nodeList) {
        this.kind = 2;
        this.target = jobSupport;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch(kind) {
            case 0: {
                ((ResumeCallback)target).invoke(((Throwable)p1));
                return unit;
            }
            case 1: {
                NamedValue2 entry = (NamedValue2)target;
                Composer composer = (Composer)p2;
                int flags = (Integer)p3;
                // Kind 1 draws the entry's icon and its label. When the composer reports no work
                // is needed, the group is skipped instead.
                if(composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    int iconId = entry.value;
                    String label = entry.name;
                    IconPainter resource = ArrayUtils.loadPainter(iconId, composer, 0);
                    long tint = ComposeRenderer.TINT;
                    ActionHandler2 action = new ActionHandler2(5, tint);
                    AbstractClientBuilder.render(resource, label, SvgPathParser.size(22.0f), null, null, 0.0f, action, composer, 1573256, 56);
                    // Mask 16777208 keeps the tint, the 11sp size and the weight. Everything else
                    // stays unspecified.
                    TextStyle labelStyle = new TextStyle(tint, BinaryIo.sp(11), FontWeight.LABEL_WEIGHT, 16777208);
                    SerialKind.render(label, null, labelStyle, 0, false, 0, 0, composer, 384);
                }
                else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                // The owner is already null by the time release runs.
                CancellableState.OWNER.set(((CancellableState)target), null);
                ((CancellableState)target).release(null);
                return unit;
            }
           default: {
                ((CompletionSignal)target).signal();
                return unit;
            }
        }
    }
}
