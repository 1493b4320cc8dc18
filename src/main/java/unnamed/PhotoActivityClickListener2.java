/*
 * Handles three buttons of a photo widget configuration activity, chosen by mode. Mode 0 opens a
 * dialog for choosing social apps, working on a copy of the activity's selection. Mode 1 opens the
 * image picker or first asks for storage permission. Any other mode saves the widget's settings,
 * writing a newly cropped image to a PNG file. It then asks every placed instance of the widget to
 * update and finishes the activity, returning the widget id.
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
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetName2R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class PhotoActivityClickListener2 implements View.OnClickListener {
    /**
     * Fixed at construction; any value other than 0 or 1 takes the save branch.
     */
    public final int mode;

    public final PhotoActivityName2R activity;

    public PhotoActivityClickListener2(PhotoActivityName2R photoActivityName2R, int mode) {
        this.mode = mode;
        this.activity = photoActivityName2R;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        PhotoActivityName2R photoActivityName2R = this.activity;
        String absolutePath = null;
        switch (mode) {
            case 0:
                int noResult = PhotoActivityName2R.STABLE;
                PhotoActivityName2R photoActivityName2R2 = this.activity;
                // The dialog works on a copy of selectedApps, which the adapter, the selection
                // callback and the Done listener all share.
                ArrayList arrayList = new ArrayList(photoActivityName2R2.selectedApps);
                View dialogView = LayoutInflater.from(photoActivityName2R2).inflate(R.layout.dialog_social_apps, null, false);
                TextView textView = (TextView) dialogView.findViewById(R.id.dialogAppsCount);
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.dialogAppsRecycler);
                // A one-element array lets the selection callback, which is built before the
                // adapter, reach the adapter once it is stored.
                SocialAppAdapter[] socialAppAdapterArr = new SocialAppAdapter[1];
                socialAppAdapterArr[0] = new SocialAppAdapter(arrayList, new AppSelectionCallback(photoActivityName2R2, arrayList, socialAppAdapterArr, textView, 4));
                recyclerView.setLayoutManager(new GridLayoutManager(photoActivityName2R2, 3));
                recyclerView.setAdapter(socialAppAdapterArr[0]);
                recyclerView.setItemAnimator(null);
                // Shows the starting count out of 4; for example, two apps already chosen gives
                // 2/4 selected.
                textView.setText(arrayList.size() + "/" + ((Object) 4) + " selected");
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(photoActivityName2R2, 0);
                AlertParams params = alertDialogBuilder.params;
                params.title = "Add Social Media App";
                params.view = dialogView;
                alertDialogBuilder.setPositiveButton("Done", new AddItemListener(4, photoActivityName2R2, arrayList));
                // With a null listener, Cancel only closes the dialog.
                alertDialogBuilder.setNegativeButton("Cancel", null);
                DialogClickListener dialogClickListener = new DialogClickListener(6, photoActivityName2R2);
                params.neutralText = "Clear all";
                params.neutralListener = dialogClickListener;
                alertDialogBuilder.show();
                return;
            case 1:
                int unusedResult = PhotoActivityName2R.STABLE;
                // From API 33 the picker opens without the storage permission check. Below that it
                // opens only when the permission is granted and otherwise asks for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    photoActivityName2R.openImagePicker();
                    return;
                }
                String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                if (CommonUtils.checkSelfPermission(photoActivityName2R, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    photoActivityName2R.openImagePicker();
                    return;
                } else {
                    photoActivityName2R.appPickerLauncher.launch(new String[]{permission}, null);
                    return;
                }
            default:
                String name = WidgetUtils.textOf(photoActivityName2R.nameInput);
                // A null text counts as empty. Here, text is used only in the check that something
                // was entered.
                String text = photoActivityName2R.textInput.getText() == null ? "" : WidgetUtils.textOf(photoActivityName2R.textInput);
                SharedPreferences sharedPreferences = photoActivityName2R.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // Read with a key built from imagePD_ and the widget id; null when no image path
                // was saved.
                String storedImagePath = WidgetHelper.readString(new StringBuilder("imagePD_"), photoActivityName2R.widgetId, sharedPreferences, null);
                if (photoActivityName2R.croppedUri == null && storedImagePath == null) {
                    // With no new crop and no stored image, at least one of name, text or chosen
                    // apps is needed, and the settings are then saved with a null image path.
                    if (name.isEmpty() && text.isEmpty() && photoActivityName2R.selectedApps.isEmpty()) {
                        Toast.makeText(photoActivityName2R, "Please select a photo, enter a name or text, or pick an app.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        photoActivityName2R.saveWidgetPrefs(photoActivityName2R.widgetId, null, name);
                    }
                } else {
                    // A new crop is written as widget_imageph_<id>.png in the files directory. If
                    // writing throws, the stored path is kept.
                    if (photoActivityName2R.croppedUri != null) {
                        try {
                            // The bitmap is decoded from the cropped content URI and written as
                            // PNG; the quality value of 100 is ignored for the lossless PNG
                            // format.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(photoActivityName2R.getContentResolver(), photoActivityName2R.croppedUri);
                            File file = new File(photoActivityName2R.getFilesDir(), "widget_imageph_" + photoActivityName2R.widgetId + ".png");
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                            absolutePath = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(photoActivityName2R, "Could not save the selected image.", Toast.LENGTH_SHORT).show();
                        }
                        // storedImagePath takes absolutePath, which is set only after the file has
                        // been written.
                        storedImagePath = absolutePath;
                    }
                    // Without a new crop, the stored path is saved again unchanged.
                    photoActivityName2R.saveWidgetPrefs(photoActivityName2R.widgetId, storedImagePath, name);
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(photoActivityName2R);
                // Ids of every placed instance of the widget; with none, no broadcast is sent.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(photoActivityName2R, (Class<?>) PhotoWidgetName2R.class));
                if (appWidgetIds.length > 0) {
                    Intent intent = new Intent(photoActivityName2R, (Class<?>) PhotoWidgetName2R.class);
                    // The update broadcast goes to the widget's provider with all its ids, so each
                    // instance is asked to refresh with the saved settings.
                    intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent.putExtra("appWidgetIds", appWidgetIds);
                    photoActivityName2R.sendBroadcast(intent);
                }
                Intent intent2 = new Intent();
                intent2.putExtra("appWidgetId", photoActivityName2R.widgetId);
                // RESULT_OK together with the widget id confirms the widget configuration to the
                // launcher.
                photoActivityName2R.setResult(Activity.RESULT_OK, intent2);
                // Finishing right after setResult delivers the result and the widget id to the
                // caller.
                photoActivityName2R.finish();
                return;
        }
    }
}
