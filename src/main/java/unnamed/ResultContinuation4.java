package unnamed;

/**
 * Two-argument suspend lambda. Kinds 0 and 1 run the same code, and any kind other than 0 is
 * copied as 1.
 */
public final class ResultContinuation4 extends pt4 implements df1 {
    public Object L$0;
    public final int kind;
    public final pe1 block;

    public ResultContinuation4(nf0 completion, pe1 block, int kind) {
        super(2, completion);
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final nf0 create(Object o, nf0 completion) {
        switch(kind) {
            case 0:
                ResultContinuation4 cont = new ResultContinuation4(completion, block, 0);
                cont.L$0 = o;
                return cont;
            default:
                ResultContinuation4 cont2 = new ResultContinuation4(completion, block, 1);
                cont2.L$0 = o;
                return cont2;
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Object object = j75.a;
        switch(kind) {
            case 0:
                return ((ResultContinuation4)create((DelegatingSource) p1, (nf0)p2)).invokeSuspend(object);
            default:
                return ((ResultContinuation4)create((DelegatingSource) p1, (nf0)p2)).invokeSuspend(object);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        switch (kind) {
            case 0:
                // A failed result is rethrown before L$0 is read. L$0 must be a DelegatingSource
                // that is also a StyleProvider.
                ResultUtils.throwOnFailure($result);
                return block.invoke(((StyleProvider) ((DelegatingSource) L$0)).getStyle());
            default:
                ResultUtils.throwOnFailure($result);
                return block.invoke(((StyleProvider) ((DelegatingSource) L$0)).getStyle());
        }
    }
}
