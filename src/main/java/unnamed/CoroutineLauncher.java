package unnamed;

/**
 * Three suspend lambdas. Mode 0 launches renderer tasks, 1 attaches a lifecycle observer or
 * cancels the scope, and 2 runs target and blocks for its result.
 */
public final class CoroutineLauncher extends SuspendLambda implements Function2 {
    /**
     * Only create sets this, and invokeSuspend reads it, so instances must come from create before
     * running.
     */
    public Object scope; // receiver scope, set by create
    public final int mode;
    public final Object target;

    public CoroutineLauncher(Object target, Continuation continuation, int i) {
        super(2, continuation);
        this.mode = i;
        this.target = target;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (mode) {
            case 0: {
                CoroutineLauncher launcher = new CoroutineLauncher(target, continuation, 0);
                launcher.scope = obj;
                return launcher;
            }
            case 1: {
                CoroutineLauncher launcher = new CoroutineLauncher(target, continuation, 1);
                launcher.scope = obj;
                return launcher;
            }
            default: {
                int i = 7 | 2;
                final CoroutineLauncher launcher = new CoroutineLauncher(target, continuation, 2);
                launcher.scope = obj;
                return launcher;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (mode) {
            case 0: {
                return ((CoroutineLauncher) create((DataSourceProvider) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                return ((CoroutineLauncher) create((DataSourceProvider) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((CoroutineLauncher) create((DataSourceProvider) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (mode) {
            case 0: {
                final DataSourceProvider scope = (DataSourceProvider) this.scope;
                ResultUtils.throwOnFailure(obj);
                WallpaperRenderer renderer = (WallpaperRenderer) target;
                // Launches three renderer tasks in the receiver scope and returns without waiting
                // for any of them.
                CoroutineBuilder.launch(scope, null, null, new RendererTask(renderer, null, 1), 3);
                int i = 2 << 2;
                CoroutineBuilder.launch(scope, null, null, new RendererTask(renderer, null, 2), 3);
                CoroutineBuilder.launch(scope, null, null, new RendererTask(renderer, null, 3), 3);
                return Unit.INSTANCE;
            }
            case 1: {
                ResultUtils.throwOnFailure(obj);
                final DataSourceProvider scope = (DataSourceProvider) this.scope;
                final LifecycleScope lifecycleScope = (LifecycleScope) target;

                LifecycleBase lifecycle = lifecycleScope.lifecycle;
                // The observer is added only at INITIALIZED or later. Below that, the scope's
                // context is cancelled instead.
                if (((LifecycleStateHolder) lifecycle).state.compareTo(LifecycleState.INITIALIZED) >= 0) {
                    lifecycle.addObserver(lifecycleScope);
                } else {
                    AppListUpdater.cancel(scope.getDataSource(), null);
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultUtils.throwOnFailure(obj);
                // The dispatcher comes from the scope's context under InterceptorKey. The cast
                // fails if it is of another type.
                ContextElement element = ((DataSourceProvider) scope).getDataSource().createEntry(InterceptorKey.INSTANCE);
                element.getClass();
                CoroutineDispatcher2 dispatcher = (CoroutineDispatcher2) element;
                final JobHandle job = CoroutineBuilder.newDeferred();
                CompletingTask task = new CompletingTask(job, (Function2) target, null, 10);
                SupplierTask combined = NodeFilter.combine(DispatcherKey.INSTANCE, dispatcher, true);
                Executor2 fallbackDispatcher = DispatcherHolder.dispatcher;
                // If the combined context has no interceptor, the fallback dispatcher is added so
                // the job has somewhere to resume.
                SupplierTask coroutineContext = combined != fallbackDispatcher
                        && combined.createEntry(InterceptorKey.INSTANCE) == null
                        ? combined.wrap(fallbackDispatcher) : combined;
                CoroutineBase coroutine = new StandaloneJob(coroutineContext, true);
                // Undispatched start: the task runs on the calling thread up to its first
                // suspension.
                coroutine.startCoroutine(CoroutineStartMode.UNDISPATCHED, coroutine, task);
                Object result = null;
                // While the job is unfinished, runBlocking waits for it on the dispatcher. An
                // interrupt restarts the wait, and the first completed wait returns its result.
                while (job.getState() instanceof Stateful) {
                    try {
                        // lets the compiler accept the InterruptedException handler
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        result = CoroutineBuilder.runBlocking(dispatcher, new AwaitTask(job, null, 6));
                    } catch (InterruptedException e) {
                        continue;
                    }
                    return result;
                }
                // Reached only if the job finished before the loop began. A failure is rethrown
                // unchanged; otherwise the stored value is unboxed.
                Object state = job.getState();
                if (!(state instanceof Stateful)) {
                    if (state instanceof CompletedFailure) {
                        throw sneakyThrow(((CompletedFailure) state).cause);
                    }
                    result = ObjectUtils.unboxState(state);
                } else {
                    Preconditions.illegalState("This job has not completed yet");
                }
                return result;
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
