package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.JobSupportKt;

/**
 * A two-argument suspend block whose int mode chooses one of three bodies, each run with the
 * receiver scope that create stores. Mode 0 starts three renderer tasks in that scope, mode 1 ties
 * a lifecycle scope to its lifecycle, and mode 2 runs a block to completion and waits for it,
 * returning its value or throwing its failure. invoke always goes through create first, so each
 * call works on a fresh instance holding its own scope and continuation.
 */
public final class CoroutineLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the receiver passed to create, and is read back as a CoroutineScope in invokeSuspend.
     */
    public Object scope; // receiver scope, set by create
    public final int mode;
    /**
     * Holds what the body works on: a WallpaperRenderer in mode 0, a LifecycleCoroutineScopeImpl
     * in mode 1, and the block to run in mode 2.
     */
    public final Object target;

    public CoroutineLauncher(Object target, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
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
                return ((CoroutineLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                return ((CoroutineLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((CoroutineLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (mode) {
            case 0: {
                final CoroutineScope scope = (CoroutineScope) this.scope;
                ResultKt.throwOnFailure(obj);
                WallpaperRenderer renderer = (WallpaperRenderer) target;
                // Each RendererTask is launched as its own child of the receiver scope, with modes
                // 1, 2 and 3, so the three run alongside each other rather than in sequence.
                CoroutineBuilder.launch(scope, null, null, new RendererTask(renderer, null, 1), 3);
                int i = 2 << 2;
                CoroutineBuilder.launch(scope, null, null, new RendererTask(renderer, null, 2), 3);
                CoroutineBuilder.launch(scope, null, null, new RendererTask(renderer, null, 3), 3);
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(obj);
                final CoroutineScope scope = (CoroutineScope) this.scope;
                final LifecycleCoroutineScopeImpl lifecycleScope = (LifecycleCoroutineScopeImpl) target;

                Lifecycle lifecycle = lifecycleScope.getLifecycle$lifecycle_common();
                // Lifecycle states are ordered DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED,
                // so only an already destroyed lifecycle leads to cancellation instead of
                // registering the scope as an observer.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                    lifecycle.addObserver(lifecycleScope);
                } else {
                    // Cancels the job of the receiver's own context, which ends this scope's work
                    // when its lifecycle is already over.
                    JobKt.cancel(scope.getCoroutineContext(), (CancellationException) null);
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(obj);
                // The receiver's dispatcher is reused both for starting the block and for the
                // blocking wait below.
                CoroutineContext.Element element = ((CoroutineScope) scope).getCoroutineContext().get(ContinuationInterceptor.Key);
                element.getClass();
                CoroutineDispatcher dispatcher = (CoroutineDispatcher) element;
                // The deferred job receives the block's outcome through CompletingTask, and its
                // state is what the wait loop polls.
                final JobSupport job = CoroutineBuilder.newDeferred();
                CompletingTask task = new CompletingTask(job, (Function2) target, null, 10);
                CoroutineContext combined = CoroutineContextKt.newCoroutineContext(GlobalScope.INSTANCE, dispatcher);
                CoroutineDispatcher fallbackDispatcher = Dispatchers.getDefault();
                // When the combined context has no interceptor, Dispatchers.Default is added so
                // the coroutine has a dispatcher to run on.
                CoroutineContext coroutineContext = combined != fallbackDispatcher
                        && combined.get(ContinuationInterceptor.Key) == null
                        ? combined.plus(fallbackDispatcher) : combined;
                CoroutineBase coroutine = new StandaloneJob(coroutineContext, true);
                // UNDISPATCHED runs the block on the current thread until its first suspension, so
                // a block that never suspends has already completed the job here.
                coroutine.startCoroutine(CoroutineStart.UNDISPATCHED, coroutine, task);
                Object result = null;
                // While the job is incomplete, the caller blocks on the dispatcher until AwaitTask
                // yields a value, retrying after an interruption; the first value obtained is
                // returned.
                while (job.getState$kotlinx_coroutines_core() instanceof Incomplete) {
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
                // This is reached only when the job was complete before the loop, and then an
                // exceptional state is rethrown unchanged and a normal state is unboxed into the
                // block's value.
                Object state = job.getState$kotlinx_coroutines_core();
                if (!(state instanceof Incomplete)) {
                    if (state instanceof CompletedExceptionally) {
                        throw sneakyThrow(((CompletedExceptionally) state).cause);
                    }
                    result = JobSupportKt.unboxState(state);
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
