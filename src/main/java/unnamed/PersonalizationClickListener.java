/*
 * Click handler for the oval personalization screen, where the action picks one of three jobs.
 * Action 0 opens a dialog for choosing social apps with an "n/3 selected" count. Action 1 launches
 * the image picker, asking for storage permission first on older Android versions. Any other
 * action saves the widget: a newly picked image is written to a PNG file, and the image path and
 * name are stored through the activity. It then broadcasts an update to every placed widget of
 * this provider and closes the screen with an OK result.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PersonlizationActivityOval;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeOval;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class PersonalizationClickListener implements View.OnClickListener {
    public final int action;
    public final PersonlizationActivityOval activity;

    public PersonalizationClickListener(PersonlizationActivityOval personlizationActivityOval, int action) {
        this.action = action;
        this.activity = personlizationActivityOval;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String text = null;
        switch (this.action) {
            case 0:
                int i3 = PersonlizationActivityOval.DEFAULT_FLAG;
                PersonlizationActivityOval dialogActivity = this.activity;
                // The dialog works on a copy of selectedAppKeys, and this copy is what both the
                // selection callback and the Done listener receive.
                ArrayList arrayList = new ArrayList(dialogActivity.selectedAppKeys);

                View inflate = LayoutInflater.from(dialogActivity).inflate(R.layout.dialog_social_apps, null, false);
                TextView countView = (TextView) inflate.findViewById(R.id.dialogAppsCount);
                RecyclerView rvApps = (RecyclerView) inflate.findViewById(R.id.dialogAppsRecycler);

                // The callback gets the array so it can reach the adapter created right after it
                SocialAppAdapter[] adapters = new SocialAppAdapter[1];
                adapters[0] = new SocialAppAdapter(arrayList, new AppSelectionCallback(dialogActivity, arrayList, adapters, countView, 2));
                // Three apps per row. Removing the item animator below makes selection updates
                // redraw without change animations.
                rvApps.setLayoutManager(new GridLayoutManager(dialogActivity, 3));



                rvApps.setAdapter(adapters[0]);
                rvApps.setItemAnimator(null);

                // Shows the starting count, for example "2/3 selected" when two apps are already
                // chosen.
                countView.setText(arrayList.size() + "/3 selected");


                AlertDialogBuilder builder = new AlertDialogBuilder(dialogActivity, 0);
                AlertParams alertParams = builder.params;
                alertParams.title = "Add Social Media App";
                alertParams.view = inflate;
                builder.setPositiveButton("Done", new AddItemListener(2, dialogActivity, arrayList));
                builder.setNegativeButton("Cancel", null);

                // Clear all is the neutral button, handled by DialogClickListener mode 4 on the
                // activity.
                DialogClickListener clearAllListener = new DialogClickListener(4, dialogActivity);
                alertParams.neutralText = "Clear all";
                alertParams.neutralListener = clearAllListener;
                builder.show();
                return;
            case 1:
                int i4 = PersonlizationActivityOval.DEFAULT_FLAG;
                PersonlizationActivityOval pickerActivity = this.activity;
                // From Android 13 (API 33) the picker opens without asking; earlier versions need
                // WRITE_EXTERNAL_STORAGE first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pickerActivity.openImagePicker();
                    return;
                }
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                if (PermissionHelper.checkPermission(pickerActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // When permission is missing, the request goes through cropLauncher and the
                    // picker is not opened on this click.
                    pickerActivity.cropLauncher.launch(permissions, null);
                    return;
                } else {
                    pickerActivity.openImagePicker();
                    return;
                }
            default:
                PersonlizationActivityOval saveActivity = this.activity;
                String app = WidgetUtils.textOf(saveActivity.nameInput);
                // The extra text only decides whether there is anything to save; it is never
                // passed to savePreferences.
                if (saveActivity.textInput.getText() == null) {
                    text = "";
                } else {
                    text = WidgetUtils.textOf(saveActivity.textInput);
                }
                SharedPreferences sharedPreferences2 = saveActivity.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // The path stored for this widget by an earlier save, or null if there is none.
                String storedImagePath = WidgetHelper.getIndexedString(new StringBuilder("imagePD_"), saveActivity.appWidgetId, sharedPreferences2, null);
                Uri newUri = saveActivity.imageUri;
                // There are three outcomes. With a new or earlier image, the settings are saved
                // with its path. With no image, name, text or chosen app, a toast is shown and the
                // screen stays open. Otherwise the settings are saved with a null image path.
                if (newUri != null || storedImagePath != null) {
                    // A newly picked image is written to the files directory, one PNG per widget
                    // id, replacing the earlier file. Its path replaces the stored one; if
                    // writing throws IOException, the stored path is kept.
                    if (newUri != null) {
                        String imagePath = storedImagePath;
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(saveActivity.getContentResolver(), newUri);
                            File file = new File(saveActivity.getFilesDir(), "widget_imageph_" + saveActivity.appWidgetId + ".png");
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                            imagePath = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(saveActivity, "Could not save the selected image.", Toast.LENGTH_SHORT).show();
                        }
                        storedImagePath = imagePath;
                    }
                    saveActivity.savePreferences(saveActivity.appWidgetId, storedImagePath, app);
                } else if (app.isEmpty() && text.isEmpty() && saveActivity.selectedAppKeys.isEmpty()) {
                    Toast.makeText(saveActivity, "Please select a photo, enter a name or text, or pick an app.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    saveActivity.savePreferences(saveActivity.appWidgetId, null, app);
                }
                // Every placed instance of this widget provider is told to update, not only the
                // one being configured; nothing is sent when none exist.
                int[] iDs = AppWidgetManager.getInstance(saveActivity).getAppWidgetIds(new ComponentName(saveActivity, PersonalizationWidgeOval.class));
                if (iDs.length > 0) {
                    Intent intent2 = new Intent(saveActivity, PersonalizationWidgeOval.class);
                    intent2.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent2.putExtra("appWidgetIds", iDs);
                    saveActivity.sendBroadcast(intent2);
                }
                // The OK result with the widget id tells the host that configuration finished.
                Intent resultValue = new Intent();
                resultValue.putExtra("appWidgetId", saveActivity.appWidgetId);
                saveActivity.setResult(Activity.RESULT_OK, resultValue);
                saveActivity.finish();
                return;
        }
    }
}
