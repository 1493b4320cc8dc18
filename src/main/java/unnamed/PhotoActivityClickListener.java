/*
 * One click handler shared by three buttons of the photo activity, with the action chosen by mode.
 * Mode 0 starts image picking, asking first for the storage-write permission on releases before
 * API 33. Mode 1 disables Save, starts background work on the activity's executor and runs a
 * completion step on the main handler. Any other mode opens the Play Store listing, and shows a
 * toast if that fails.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.common.util.concurrent.SettableFuture;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

public final class PhotoActivityClickListener implements View.OnClickListener {

    public PhotoActivityClickListener(PhotoActivityCircleRounded activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    public final int mode;
    public final PhotoActivityCircleRounded activity;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: int i = PhotoActivityCircleRounded.DEFAULT_VALUE;
                // From API 33 the picker is launched directly, without a permission request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.activity.pickImage();
                } else {
                    String[] permissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
                    // Without the permission, the request launcher takes over and nothing is
                    // picked here. With it, picking starts at once.
                    if (PermissionHelper.checkPermission(this.activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) { this.activity.requestLauncher.launch(permissions, null); } else { this.activity.pickImage(); }
                } return;  case 1: this.activity.saveButton.setEnabled(false);
                // Disable save button during processing
                Toast.makeText(this.activity, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
                // Check if any images are selected
                if (this.activity.imagePaths.isEmpty()) {
                    // An empty selection only restores the button; the processing toast has
                    // already been shown.
                    this.activity.saveButton.setEnabled(true);
                    // Re-enable save button
                    return;
                }

                // The future links the executor job to the completion step, and onDone runs only
                // once the future is set.
                SettableFuture<Object> task = SettableFuture.create();
                // ResultNotifier receives the future, so the completion step depends on that job
                // setting it.
                this.activity.executor.execute(new ResultNotifier(task, 2));
                TaskRunner2 onDone = new TaskRunner2(9, this.activity, task);
                Handler handler = this.activity.mainHandler;
                // Deliver the completion on the activity's handler
                task.addListener(onDone, handler::post); return;
            default: int ignored = PhotoActivityCircleRounded.DEFAULT_VALUE;
                try { Intent intent = new Intent("android.intent.action.VIEW"); intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.photowidgets.pro"));
                    // Any failure to start the view intent, for example when no app can handle it,
                    // is logged and reported in a toast.
                    this.activity.startActivity(intent); } catch (Exception e) { String tag = "PhotoActivityCircleRounded"; Log.e(tag, "Error opening Play Store", (Throwable)e); Toast.makeText(this.activity, "Couldn't open Play Store", Toast.LENGTH_SHORT).show(); } return;
        }
    }

}
