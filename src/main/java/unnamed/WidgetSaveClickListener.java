/*
 * Handles three buttons on a photo widget configuration screen, picked by the action code set at
 * construction. Action 0 opens a dialog for choosing social media apps, working on a copy of the
 * activity's selected list. Action 1 opens the image picker, asking for storage permission first
 * on older platform levels. Any other code saves the widget's settings, refreshes this provider's
 * widgets and returns the widget id as the activity result. Saving needs a photo, name, text or
 * chosen app; with none of these it only shows a toast.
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
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class WidgetSaveClickListener implements View.OnClickListener {

    public final int action;
    public final PhotoActivityName2 activity;

    public WidgetSaveClickListener(PhotoActivityName2 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        PhotoActivityName2 activity = this.activity;
        switch (action) {
            case 0:
                int noResult = PhotoActivityName2.STABLE;
                final PhotoActivityName2 photoActivityName2 = this.activity;
                // The dialog works on a copy of selectedApps. The selection callback and the Done
                // listener both get this same copy, while Cancel has no listener at all.
                ArrayList arrayList = new ArrayList<>(photoActivityName2.selectedApps);

                final View dialogView = LayoutInflater.from(photoActivityName2).inflate(R.layout.dialog_social_apps, null, false);
                final TextView dialogAppsCount = dialogView.findViewById(R.id.dialogAppsCount);
                RecyclerView dialogAppsRecycler = dialogView.findViewById(R.id.dialogAppsRecycler);

                // A one-element array lets the selection callback reach the adapter, even though
                // the adapter is created after the callback is passed to it.
                final SocialAppAdapter[] adapterRef = new SocialAppAdapter[1];

                SocialAppAdapter adapter = new SocialAppAdapter(arrayList, new AppSelectionCallback(photoActivityName2, arrayList, adapterRef, dialogAppsCount, 3));

                adapterRef[0] = adapter;
                dialogAppsRecycler.setLayoutManager(new GridLayoutManager(photoActivityName2, 3));
                dialogAppsRecycler.setAdapter(adapterRef[0]);
                dialogAppsRecycler.setItemAnimator(null);

                // The count shows the copy's size over a fixed 4; two chosen apps show "2/4
                // selected".
                dialogAppsCount.setText(arrayList.size() + "/4 selected");

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(photoActivityName2, 0);
                AlertParams dialogParams = alertDialogBuilder.params;
                dialogParams.title = "Add Social Media App";
                dialogParams.view = dialogView;

                alertDialogBuilder.setPositiveButton("Done", new AddItemListener(3, photoActivityName2, arrayList));
                alertDialogBuilder.setNegativeButton("Cancel", null);

                // The neutral "Clear all" button is set directly on the params, unlike the
                // positive and negative buttons, which go through builder methods.
                DialogClickListener dialogClickListener = new DialogClickListener(5, photoActivityName2);
                dialogParams.neutralText = "Clear all";
                dialogParams.neutralListener = dialogClickListener;

                alertDialogBuilder.show();
                break;
            case 1:
                int requestId = PhotoActivityName2.STABLE;
                // From API 33 the picker opens without a permission check. Below that,
                // WRITE_EXTERNAL_STORAGE is requested first unless already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.openImagePicker();
                } else {
                    // The launcher receives the whole array, while the check tests its only entry.
                    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                    String permission = permissions[0];
                    int permCheck = PermissionHelper.checkSelfPermission(activity, permission);
                    if (permCheck != PackageManager.PERMISSION_GRANTED) {
                        // When permission is missing, only the launcher starts; the picker is not
                        // opened from this branch.
                        activity.appPickerLauncher.launch(permissions, null);
                    } else {
                        activity.openImagePicker();
                    }
                }
                break;
            default:
                String name = WidgetUtils.textOf(activity.nameInput);
                // A null text field gives an empty string, so the emptiness check below never sees
                // null.
                String text = activity.textInput.getText() == null ? "" : WidgetUtils.textOf(activity.textInput);
                SharedPreferences prefs = activity.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                StringBuilder keyBuilder = new StringBuilder("imagePD_");
                // Reads the image path saved for this widget from the "WidgetPrefsPD" preferences.
                // A null result, with no new crop, leads to the name-only branch below.
                String savedImagePath = WidgetHelper.getIndexedString(keyBuilder, activity.widgetId, prefs, null);

                // A new crop takes precedence over the saved image path. If converting the crop
                // fails, the saved path is kept.
                if (activity.croppedUri != null || savedImagePath != null) {
                    String imagePath = savedImagePath;
                    if (activity.croppedUri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), activity.croppedUri);
                            // The PNG goes to app-private storage under a name containing the
                            // widget id, so each widget has one file and saving again overwrites
                            // it.
                            File outFile = new File(activity.getFilesDir(), "widget_imageph_" + activity.widgetId + ".png");
                            FileOutputStream fos = new FileOutputStream(outFile);
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            imagePath = outFile.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Could not save the selected image.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // imagePath is the new file's path if conversion succeeded, or else the saved
                    // path. It is null when conversion fails and nothing was saved before.
                    activity.saveWidgetPrefs(activity.widgetId, imagePath, name);
                } else if (!name.isEmpty() || !text.isEmpty() || !activity.selectedApps.isEmpty()) {
                    // Settings are saved with a null image path when only a name, text or app is
                    // present.
                    activity.saveWidgetPrefs(activity.widgetId, null, name);
                } else {
                    Toast.makeText(activity, "Please select a photo, enter a name or text, or pick an app.", Toast.LENGTH_SHORT).show();
                    // Leaves the switch without refreshing widgets or finishing, so the screen
                    // stays open for more input.
                    break;
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(activity, PhotoWidgetName2.class));
                // The broadcast is sent only if this provider has at least one widget, and it
                // carries every one of their ids, not only this one.
                if (appWidgetIds.length > 0) {
                    Intent updateIntent = new Intent(activity, PhotoWidgetName2.class);
                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                    activity.sendBroadcast(updateIntent);
                }

                // Returns RESULT_OK with the widget id, which completes widget configuration for
                // the host, then closes the screen.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
                break;
        }
    }
}
