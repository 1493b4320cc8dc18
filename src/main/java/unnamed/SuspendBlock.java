package unnamed;

public final class SuspendBlock extends SuspendLambda implements Function1 {
    public SuspendBlock(Continuation<? super SuspendBlock> continuation) {
        super(1, continuation);
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new SuspendBlock(continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        Continuation continuation = (Continuation) obj;
        SuspendBlock suspendBlock = new SuspendBlock(continuation);
        Unit unit = Unit.INSTANCE;
        suspendBlock.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The incoming result goes through throwOnFailure; the block itself produces only Unit.
        ResultUtils.throwOnFailure(obj);
        return Unit.INSTANCE;
    }
}
