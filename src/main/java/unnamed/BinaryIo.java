package unnamed;

/**
 * Static helpers of the Compose runtime and kotlinx.coroutines that R8 merged into one class;
 * ForwardingLayoutNode extends it only to share it, and the stack-trace frame of a composition
 * takes its source info under this name.
 */
public abstract class BinaryIo {
    /** The rectangle at offset (float bits of x high, y low) with size (width high, height low). */
    public static RectBounds rectOf(long offset, long size) {
        float left = Float.intBitsToFloat((int) (offset >> 32));
        float top = Float.intBitsToFloat((int) (offset & 4294967295L));
        return new RectBounds(left, top, left + Float.intBitsToFloat((int) (size >> 32)), top + Float.intBitsToFloat((int) (size & 4294967295L)));
    }

    /**
     * Cancels a work spec (WorkManager's CancelWorkRunnable.cancel): the spec and, in turn, every
     * spec that depends on it are marked cancelled unless they already succeeded or failed; then
     * the running work of the spec is stopped and every scheduler drops it.
     */
    public static void processWorkId(androidx.work.impl.WorkManagerImpl workManager, String workSpecId) {
        androidx.work.impl.WorkDatabase database = workManager.getWorkDatabase();
        androidx.work.impl.model.WorkSpecDao workSpecDao = database.workSpecDao();
        androidx.work.impl.model.DependencyDao dependencyDao = database.dependencyDao();
        java.util.ArrayDeque<String> idsToProcess = new java.util.ArrayDeque<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();
            androidx.work.WorkInfo.State state = workSpecDao.getState(id);
            if (state != androidx.work.WorkInfo.State.SUCCEEDED && state != androidx.work.WorkInfo.State.FAILED) {
                workSpecDao.setCancelledState(id);
            }
            idsToProcess.addAll(dependencyDao.getDependentWorkIds(id));
        }
        workManager.getProcessor().stopAndCancelWork(workSpecId, androidx.work.WorkInfo.STOP_REASON_CANCELLED_BY_APP);
        for (androidx.work.impl.Scheduler scheduler : workManager.getSchedulers()) {
            scheduler.cancel(workSpecId);
        }
    }

    private static androidx.compose.runtime.snapshots.SnapshotStateObserver readObserver;

    /**
     * Runs block for node and tells the node (onReadsChanged, on the main thread) when snapshot
     * state that block read changes (Compose ObserverModifierNode.observeReads).
     */
    public static void observeReads(PointerInputNode node, kotlin.jvm.functions.Function0 block) {
        if (readObserver == null) {
            android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            readObserver = new androidx.compose.runtime.snapshots.SnapshotStateObserver(task -> {
                main.post(() -> ((kotlin.jvm.functions.Function0) task).invoke());
                return kotlin.Unit.INSTANCE;
            });
            readObserver.start();
        }
        readObserver.observeReads(node, observed -> {
            ((PointerInputNode) observed).onReadsChanged();
            return kotlin.Unit.INSTANCE;
        }, block);
    }
}
