package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Kind 1 asks the update service to complete (install) a downloaded update; kind 2 runs a kind-1
 * task on the service client's thread, failing the request if that task throws. Without a
 * service client the request fails with error -9 (Play Store not found).
 */
public final class CompleteUpdateTask implements Runnable {
    public final Object target;
    public final TaskCompletionSource<Void> source;
    public final TaskCompletionSource<Void> failureSink;
    public final Object payload;
    public final int kind;

    public CompleteUpdateTask(Object target, TaskCompletionSource<Void> source, TaskCompletionSource<Void> failureSink, Object payload, int kind) {
        this.target = target;
        this.source = source;
        this.failureSink = failureSink;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            try {
                ((CompleteUpdateTask) payload).run();
            } catch (RuntimeException e) {
                failureSink.trySetException(e);
            }
            return;
        }
        UpdateService service = (UpdateService) target;
        UpdateService.logger.log("completeUpdate(%s)", payload);
        if (service.client == null) {
            source.trySetException(new InstallErrorException(-9));
            return;
        }
        // No Play Store call can be made from this build; see UpdateService.
        source.trySetException(new InstallErrorException(-3));
    }
}
