/*
 * Handles two buttons of the photo widget setup screen, chosen by kind. Kind 0 opens the image
 * picker, but on Android versions before 13 it first asks for storage write permission when that
 * is missing. Any other kind saves the widget: it resolves the image path, stores it with the
 * typed name through the activity, asks every placed photo widget to redraw, and finishes the
 * activity with RESULT_OK.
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

import com.renroza.liquidglass.widgets.activities.PhotoActivityNameR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetNameR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PhotoWidgetSaveClickListener implements View.OnClickListener {
    public final int kind;
    public final PhotoActivityNameR activity;

    public PhotoWidgetSaveClickListener(PhotoActivityNameR activity,
                                        final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int kind = this.kind;
        switch (kind) {
            default: {
                PhotoActivityNameR activity = this.activity;
                final String s = WidgetUtils.getInputText(activity.nameInput);
                final SharedPreferences sharedPreferences = activity.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // The widget's earlier image path, looked up in WidgetPrefsPD under a key built
                // from imagePD_ and the widget id; a null result counts as no stored image.
                final String indexedString = WidgetHelper.getIndexedString(new StringBuilder("imagePD_"), activity.widgetId, sharedPreferences, null);
                final Uri item = activity.croppedUri;
                // Three outcomes: with no new crop, no stored image and an empty name, a toast
                // shows and the screen stays open; with no image but a name, a name-only widget is
                // saved; otherwise an image path is resolved below.
                if (item == null && indexedString == null) {
                    if (s.isEmpty()) {
                        Toast.makeText(activity, "Please select a photo or enter a name.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    activity.saveWidgetPrefs(activity.widgetId, null, s);
                }
                else {
                    String absolutePath;
                    if (item != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), item);
                            // There is one file per widget id, so saving again overwrites it;
                            // widget 42 writes widget_imageph_42.png in the app's private files
                            // directory.
                            File file = new File(activity.getFilesDir(), "widget_imageph_" + activity.widgetId + ".png");
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                            absolutePath = file.getAbsolutePath();
                        }
                        catch (IOException exception) {
                            exception.printStackTrace();
                            // After an IOException, saving continues with a null path, which keeps
                            // the stored image.
                            absolutePath = null;
                            Toast.makeText(activity, "Could not save the photo.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // With no new crop, the previously stored path is saved again unchanged.
                        absolutePath = indexedString;
                    }
                    activity.saveWidgetPrefs(activity.widgetId, absolutePath, s);
                }
                final AppWidgetManager instance = AppWidgetManager.getInstance(activity);
                final int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(activity, PhotoWidgetNameR.class));
                // The update broadcast carries the ids of all placed instances of this widget
                // provider, so each of them redraws; it is skipped when none are placed.
                if (appWidgetIds.length > 0) {
                    final Intent updateIntent = new Intent(activity, PhotoWidgetNameR.class);
                    updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    updateIntent.putExtra("appWidgetIds", appWidgetIds);
                    activity.sendBroadcast(updateIntent);
                }
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("appWidgetId", activity.widgetId);
                // The appWidgetId extra tells the host which widget finished configuring.
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
                break;
            }
            case 0: {
                final PhotoActivityNameR activity = this.activity;
                // From Android 13 on, the picker opens directly; on older versions
                // WRITE_EXTERNAL_STORAGE must be granted first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.openImagePicker();
                }
                else {
                    final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                    if (PermissionChecker.checkPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        // When the permission is missing, this click only launches the request and
                        // does not open the picker.
                        activity.appPickerLauncher.launch(permissions, null);
                    }
                    else {
                        activity.openImagePicker();
                    }
                }
            }
        }
    }
}
