/*
 * Handles two buttons of the photo widget configuration activity, chosen by kind. Kind 0 starts
 * image picking, directly on API 33 and later, or after checking the storage permission on older
 * versions and requesting it through the activity's result launcher when missing. Any other kind
 * saves the widget: it copies a newly chosen image into app storage as a PNG or keeps the path
 * already stored in preferences, stores it with the typed name through saveSettings, broadcasts an
 * update to all photo widget instances and finishes with RESULT_OK carrying the widget id.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityName;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PhotoSaveClickListener implements View.OnClickListener {
    public final int kind;
    public final PhotoActivityName activity;

    public PhotoSaveClickListener(PhotoActivityName photoActivityName, int kind) {
        this.kind = kind;
        this.activity = photoActivityName;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        PhotoActivityName photoActivityName = this.activity;

        switch (kind) {
            case 0:
                int defaultValue = PhotoActivityName.DEFAULT_VALUE;
                // From API 33 on no runtime permission is checked here; older versions go through
                // the permission check below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    photoActivityName.pickImage();
                    return;
                }

                String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                if (PermissionHelper.checkPermission(photoActivityName, permission) ==
                        PackageManager.PERMISSION_GRANTED) {
                    photoActivityName.pickImage();
                } else {
                    // When the permission is missing, only the request is launched; no image is
                    // picked on this click.
                    photoActivityName.resultLauncher.launch(
                            new String[]{permission},
                            null);
                }
                return;

            default:

        String itemName = WidgetUtils.readText(photoActivityName.nameInput);
        SharedPreferences prefs = photoActivityName.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
        // Looks up a previously stored image path for this widget, keyed from the imagePD_ prefix
        // and the widget id.
        String path = WidgetHelper.getIndexedString(
                new StringBuilder("imagePD_"),
                photoActivityName.widgetId,
                prefs,
                null);
        Uri uri = photoActivityName.selectedImageUri;

        // A newly selected image takes priority over the stored path; with neither, a non-empty
        // name alone is enough to save.
        if (uri != null || path != null) {
            String saved = null;
            if (uri != null) {
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(
                            photoActivityName.getContentResolver(),
                            uri);
                    // The file name includes the widget id, so each widget instance keeps its own
                    // copy and saving again overwrites it.
                    File f = new File(
                            photoActivityName.getFilesDir(),
                            "widget_imageph_" +
                                    photoActivityName.widgetId +
                                    ".png");
                    FileOutputStream fos = new FileOutputStream(f);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    saved = f.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(
                            photoActivityName,
                            "Could not save the selected photo.",
                            Toast.LENGTH_SHORT).show();
                }
                // saved stays null if decoding or writing throws, and that null is what reaches
                // saveSettings as the path.
                path = saved;
            }
            photoActivityName.saveSettings(
                    photoActivityName.widgetId,
                    path,
                    itemName);
        } else {
            // With no image and an empty name nothing is saved and the activity stays open.
            if (itemName.isEmpty()) {
                Toast.makeText(
                        photoActivityName,
                        "Please select a photo or enter a name.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            photoActivityName.saveSettings(
                    photoActivityName.widgetId,
                    null,
                    itemName);
        }

        AppWidgetManager wm = AppWidgetManager.getInstance(photoActivityName);
        // Updates every placed instance of the photo widget, not only the one being configured;
        // the broadcast is skipped when none exist.
        int[] ids = wm.getAppWidgetIds(
                new ComponentName(photoActivityName, PhotoWidgetName.class));
        if (ids.length > 0) {
            Intent ui = new Intent(photoActivityName, PhotoWidgetName.class);
            ui.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            ui.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            photoActivityName.sendBroadcast(ui);
        }

        // Returns RESULT_OK with the widget id, the reply a widget host expects from a
        // configuration activity before it keeps the widget.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, photoActivityName.widgetId);
        photoActivityName.setResult(Activity.RESULT_OK, result);
        photoActivityName.finish();
        }
    }
}
