package unnamed;

import android.graphics.Bitmap;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * One Runnable for several tasks: $r8$classId picks the case, and the meaning of f$0 to f$2
 * depends on that case.
 */
public final class DispatchRunnable4 implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;

    public DispatchRunnable4(int i, Object first, Object second, Object third) {
        this.$r8$classId = i;
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                WidgetConfigureActivity widgetConfigureActivity = (WidgetConfigureActivity) this.f$0;
                GlassAccessibilityService next = (GlassAccessibilityService) this.f$1;
                Runnable nextCompleted = (Runnable) this.f$2;
                // Once the activity is finished, no screenshot is requested and the next step
                // never runs.
                if (!widgetConfigureActivity.finished) {
                    next.captureScreenshot(new CompositeHelper(23, widgetConfigureActivity, nextCompleted, false), true);
                    return;
                }
                return;
            case 1:
                CompositeHelper frameCache = (CompositeHelper) this.f$0;
                GlassAccessibilityService next2 = (GlassAccessibilityService) this.f$1;
                CompositeHelper frameCaptureComplete = (CompositeHelper) this.f$2;
                // Same guard as case 0, checked against the activity held by the helper.
                if (!((WidgetConfigureActivity) frameCache.secondary).finished) {
                    next2.captureScreenshot(frameCaptureComplete, true);
                    return;
                }
                return;
            case 2:
                CompositeHelper frame = (CompositeHelper) this.f$0;
                Bitmap frameShot = (Bitmap) this.f$1;
                Runnable runnable = (Runnable) this.f$2;
                WidgetConfigureActivity widgetConfigureActivity2 = (WidgetConfigureActivity) frame.secondary;
                // The blur is marked not stale before baking, using the application context so the
                // activity is not retained.
                WidgetPlacementTracker.setBlurStale(widgetConfigureActivity2.getApplicationContext(), false);
                boolean staticGlass = !WidgetPlacementTracker.isDynamicGlass(widgetConfigureActivity2.getApplicationContext());
                int mId = WidgetConfigureActivity.lastWidgetId;
                widgetConfigureActivity2.bakeCandidates(frameShot, staticGlass);
                // The bitmap is recycled right after baking and must not be used after this line.
                // The follow-up runs on the UI handler.
                frameShot.recycle();
                widgetConfigureActivity2.uiHandler.post(runnable);
                return;
            default:
                CompositeHelper foregroundChainRef = (CompositeHelper) this.f$0;
                WorkRequest wr = (WorkRequest) this.f$1;
                MatchHolder matchResult = (MatchHolder) this.f$2;
                Object object = foregroundChainRef.primary;
                WorkProcessor processor = (WorkProcessor) object;
                processor.getClass();
                WorkIdentity workGenerationalId = wr.id;
                String workSpecId = workGenerationalId.workSpecId;
                ArrayList arrayList = new ArrayList();
                // The transaction fills arrayList along with returning the spec, and that list
                // then goes to the worker wrapper.
                WorkSpecRecord workSpec = (WorkSpecRecord) processor.database.runInTransaction(new QueryTask(1, processor, arrayList, workSpecId));
                // If no spec exists for this id, the work is dropped and nothing is started.
                if (workSpec == null) {
                    Logger.get().warning(WorkProcessor.TAG, "Didn't find WorkSpec for id " + workGenerationalId);
                    processor.removeWork(workGenerationalId);
                    return;
                } else {
                    object = processor.lock;
                    synchronized (object) {
                        boolean running;
                        synchronized (processor.lock) {
                            // The lock is reentrant, so taking it again inside the outer block
                            // does not block.
                            running = processor.getRunning(workSpecId) != null;
                        }
                        if (running) {
                            Set set = (Set) processor.enqueued.get(workSpecId);
                            // A running id always has a non-empty set, because it is stored with
                            // the runner below. A request of the same generation joins that set;
                            // any other generation is removed.
                            if (((WorkRequest) set.iterator().next()).id.generation == workGenerationalId.generation) {
                                set.add(wr);
                                Logger.get().debug(WorkProcessor.TAG, "Work ".concat(String.valueOf(workGenerationalId)) + " is already enqueued for processing");
                            } else {
                                processor.removeWork(workGenerationalId);
                            }
                            return;
                        }
                        // Work whose generation differs from the stored spec is removed and not
                        // run.
                        if (workSpec.generation != workGenerationalId.generation) {
                            processor.removeWork(workGenerationalId);
                            return;
                        }
                        WorkerWrapper workerWrapper = new WorkerWrapper(processor.appContext, processor.configuration, processor.taskExecutor, processor, processor.database, workSpec, arrayList);
                        if (matchResult != null) {
                            // Runtime extras are set only when a match result was given.
                            workerWrapper.runtimeExtras = matchResult;
                        }
                        WorkerRunner workerRunner = new WorkerRunner(workerWrapper);
                        CoroutineDispatcher2 dispatcher = (CoroutineDispatcher2) workerRunner.job.context;
                        ExecutorProvider launchedFromV2 = AppListUpdater.current();
                        dispatcher.getClass();
                        Deferred launchedFutureLike = SerialKind.async(DatabaseQueries.withContext(dispatcher, launchedFromV2), new InitTask(workerRunner, null, 1));
                        ActionRunnable runnable2 = new ActionRunnable(23, processor, launchedFutureLike, workerRunner);
                        DispatchingExecutor dispatchingExecutor = (DispatchingExecutor) processor.taskExecutor.executor;
                        // The completion listener runs on the task executor's executor, not on the
                        // thread that finishes the job.
                        launchedFutureLike.future.addListener(runnable2, dispatchingExecutor);
                        // The runner and its request set are stored under the lock, so a later
                        // request sees this work as running.
                        processor.runners.put(workSpecId, workerRunner);
                        HashSet set2 = new HashSet();
                        set2.add(wr);
                        processor.enqueued.put(workSpecId, set2);
                    }
                    Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + ": processing " + workGenerationalId);
                    return;
                }
        }
    }
}
