package unnamed;

public final class FailingSuspendLambda extends pt4 implements df1 {
    public Object value;

    public final ErrorSource source;

    public FailingSuspendLambda(ErrorSource source, nf0<? super FailingSuspendLambda> completion) {
        super(2, completion);
        this.source = source;
    }

    @Override
    public final nf0 create(Object value, nf0 completion) {
        var lambda = new FailingSuspendLambda(source, completion);
        lambda.value = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object argument, Object completion) {
        // A null argument runs the body, which always throws. Any other argument throws
        // ClassCastException.
        if (argument == null) {
            ((FailingSuspendLambda) create(null, (nf0) completion)).invokeSuspend(j75.a);
            throw null;
        }
        throw new ClassCastException();
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result rethrows its failure. Otherwise value becomes a ClassCastException, so
        // this never returns normally.
        ResultUtils.throwOnFailure(result);
        throw MiscUtils.newClassCast(value);
    }
}
