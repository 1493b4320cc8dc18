/*
 * Handles clicks on MainActivity buttons. Each listener's kind chooses a permission-dialog action,
 * a settings screen to open, or completion of a downloaded app update. Kinds 0, 1, 2 and 5 behave
 * the same way.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.renroza.liquidglass.widgets.MainActivity;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity mainActivity;

    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.mainActivity;
        switch (this.kind) {
            case 0:
                // The dialog is closed first. The activity then finishes only if requestPermission
                // is set, which means the permission it needs can't be skipped.
                activity.permissionDialog.dismiss();
                if (activity.requestPermission) {
                    activity.finish();
                    return;
                }
                return;
            case 1:
                activity.permissionDialog.dismiss();
                if (activity.requestPermission) {
                    activity.finish();
                    return;
                }
                return;
            case 2:
                activity.permissionDialog.dismiss();
                if (activity.requestPermission) {
                    activity.finish();
                    return;
                }
                return;
            case 3:
                int listenerDefault = MainActivity.DEFAULT_VALUE;
                // Request code 1002 marks the notification listener screen, so onActivityResult
                // can tell it apart from the usage access screen, which uses 1001.
                activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 1002);
                activity.permissionDialog.dismiss();
                return;
            case 4:
                UpdateManager updateManagerHolder = activity.appUpdateManager;
                UpdateService updateService = updateManagerHolder.service;
                String packageName = updateManagerHolder.context.getPackageName();
                UpdateServiceClient updateServiceClient = updateService.client;
                // With no service client connected, the update can't be completed. The click logs
                // error -9 and builds a failed task with the same code.
                if (updateServiceClient == null) {
                    PlayCoreLogger logger = UpdateService.logger;
                    Object[] args = {-9};
                    logger.getClass();
                    int level = 4 ^ 6;
                    // The error line is written only when the "PlayCore" tag is loggable at ERROR
                    // level.
                    if (Log.isLoggable("PlayCore", Log.ERROR)) {
                        Log.e("PlayCore", PlayCoreLogger.format((String) logger.payload, "onError(%d)", args));
                    }
                    Tasks.forException(new InstallErrorException(-9));
                    return;
                }
                UpdateService.logger.log("completeUpdate(%s)", packageName);
                TaskCompletionSource<Void> sender = new TaskCompletionSource<>();
                // The inner task, kind 1, carries the update request. It is wrapped in a kind 2
                // task that is posted to the client's handler, so the work runs on that handler's
                // thread and not in the click.
                CompleteUpdateTask completeUpdateTask = new CompleteUpdateTask(updateService, sender, sender, packageName, 1);
                updateServiceClient.getHandler().post(new CompleteUpdateTask(updateServiceClient, sender, sender, completeUpdateTask, 2));
                return;
            case 5:
                activity.permissionDialog.dismiss();
                if (activity.requestPermission) {
                    activity.finish();
                    return;
                }
                return;
            default:
                // Any kind not listed above, such as 6, opens usage access settings with request
                // code 1001 and then closes the dialog.
                int usageDefault = MainActivity.DEFAULT_VALUE;
                activity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 1001);
                activity.permissionDialog.dismiss();
                return;
        }
    }
}
