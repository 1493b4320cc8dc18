package unnamed;

public abstract class RestrictedSuspendCoroutine extends SuspendFunctionMarker {
    public RestrictedSuspendCoroutine(ContinuationHandle continuation) {
        super(continuation);
        // Only a non-null continuation is checked. Its context must be DispatcherKey.INSTANCE.
        if (continuation != null && continuation.getContext() != DispatcherKey.INSTANCE) {
            ArgumentChecks.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    /**
     * The reported context is always DispatcherKey.INSTANCE.
     */
    @Override
    public final ExecutionContext getContext() {
        return DispatcherKey.INSTANCE;
    }
}
