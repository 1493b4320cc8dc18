package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.common.util.concurrent.SettableFuture;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;

/**
 * Buttons of the multi-photo screens PhotoActivityCircle and PhotoActivityCircleDuplicate (their
 * sibling PhotoActivityCircleRounded uses PhotoActivityClickListener). Mode 0 picks images, asking
 * for the storage permission first below API 33; mode 1 saves; any other mode opens the store page.
 */
public final class PhotoButtonListener implements View.OnClickListener {
    public final PhotoActivityCircle circle;
    public final PhotoActivityCircleDuplicate duplicate;
    public final int mode;

    public PhotoButtonListener(PhotoActivityCircle activity, int mode) {
        this.circle = activity;
        this.duplicate = null;
        this.mode = mode;
    }

    public PhotoButtonListener(PhotoActivityCircleDuplicate activity, int mode) {
        this.circle = null;
        this.duplicate = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                pick();
                return;
            case 1:
                save();
                return;
            default:
                openStorePage();
        }
    }

    private void pick() {
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (circle != null) {
            if (granted || PermissionHelper.checkPermission(circle, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                circle.openImagePicker();
            } else {
                circle.permissionLauncher.launch(permissions, null);
            }
        } else {
            if (granted || PermissionHelper.checkPermission(duplicate, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                duplicate.launchImagePicker();
            } else {
                duplicate.cropLauncher.launch(permissions, null);
            }
        }
    }

    /**
     * Same flow as PhotoActivityClickListener's save: the button is disabled, the images are
     * checked on the screen's executor, and TaskRunner2 (4 or 6) stores everything once that is
     * done, on the main handler.
     */
    private void save() {
        SettableFuture<Object> task = SettableFuture.create();
        if (circle != null) {
            circle.saveButton.setEnabled(false);
            Toast.makeText(circle, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
            if (circle.imagePaths.isEmpty()) {
                circle.saveButton.setEnabled(true);
                return;
            }
            circle.backgroundExecutor.execute(new ResultNotifier(task, 0));
            task.addListener(new TaskRunner2(4, circle, task), circle.mainHandler::post);
        } else {
            duplicate.saveButton.setEnabled(false);
            Toast.makeText(duplicate, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
            if (duplicate.imagePaths.isEmpty()) {
                duplicate.saveButton.setEnabled(true);
                return;
            }
            duplicate.backgroundExecutor.execute(new ResultNotifier(task, 1));
            task.addListener(new TaskRunner2(6, duplicate, task), duplicate.mainHandler::post);
        }
    }

    private void openStorePage() {
        android.app.Activity activity = circle != null ? circle : duplicate;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.photowidgets"));
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(activity.getClass().getSimpleName(), "Error opening Play Store", e);
            Toast.makeText(activity, "Couldn't open Play Store", Toast.LENGTH_SHORT).show();
        }
    }
}
