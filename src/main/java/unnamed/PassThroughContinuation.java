package unnamed;

public final class PassThroughContinuation extends ContinuationBase {
    public PassThroughContinuation(ContinuationHandle continuation, ExecutionContext context) {
        super(continuation, context);
    }

    /**
     * Returns the resumed result unchanged, after ResultUtils.checkResult has seen it.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultUtils.checkResult(result);
        return result;
    }
}
