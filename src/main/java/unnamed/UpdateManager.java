package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * In-app update manager of the app: asks the update service for update info and keeps the
 * install-state listeners. See {@link UpdateService}: without a Play Store every request fails
 * with error -9.
 */
public final class UpdateManager {
    public final Context context;
    public final UpdateService service;
    public final ListenerHub listenerHub;

    public UpdateManager(Context context) {
        this.context = context;
        this.service = new UpdateService(context);
        this.listenerHub = new ListenerHub(context);
    }

    /** The update info (a {@link PendingAction}) for this app. */
    public Task<PendingAction> requestInfo() {
        String packageName = context.getPackageName();
        UpdateService.logger.log("requestUpdateInfo(%s)", packageName);
        if (service.client == null) {
            Log.e("PlayCore", PlayCoreLogger.format((String) UpdateService.logger.payload, "onError(%d)", new Object[]{-9}));
        }
        return Tasks.forException(new InstallErrorException(-9));
    }

    public synchronized void registerListener(UpdateListener listener) {
        synchronized (listenerHub) {
            listenerHub.logger.log("registerListener");
            listenerHub.listeners.add(listener);
            listenerHub.updateRegistration();
        }
    }

    public synchronized void unregisterListener(UpdateListener listener) {
        synchronized (listenerHub) {
            listenerHub.logger.log("unregisterListener");
            listenerHub.listeners.remove(listener);
            listenerHub.updateRegistration();
        }
    }
}
