/*
 * Handles clicks on the large personalization screen, where action selects one of three handlers
 * that all work on the same activity. Action 0 opens a dialog for picking social apps whose
 * counter reads n/4. Action 1 opens the image picker, checking the storage permission first on
 * APIs below 33. Any other action saves the widget's image path and name, asks every placed widget
 * of this provider to update, and finishes with RESULT_OK.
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
import com.renroza.liquidglass.widgets.activities.PersonalizationActvityLarge;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeLarge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class PersonalizationClickHandler implements View.OnClickListener {
    public final int action;
    public final PersonalizationActvityLarge activity;

    public PersonalizationClickHandler(PersonalizationActvityLarge personalizationActvityLarge, int action) {
        this.action = action;
        this.activity = personalizationActvityLarge;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        PersonalizationActvityLarge personalizationActvityLarge = this.activity;
        switch (action) {
            case 0: {
                int unsetValue = PersonalizationActvityLarge.UNSET_VALUE;
                // The dialog edits a copy of selectedAppKeys; the same copy goes to the adapter,
                // the selection callback and the Done listener, so all three see one list.
                ArrayList arrayList = new ArrayList(personalizationActvityLarge.selectedAppKeys);
                View inflate = LayoutInflater.from(personalizationActvityLarge).inflate(R.layout.dialog_social_apps, null, false);
                TextView textView = (TextView) inflate.findViewById(R.id.dialogAppsCount);
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.dialogAppsRecycler);
                // The one-element array lets the callback, created inside the adapter's own
                // constructor call, reach the adapter once it is assigned.
                SocialAppAdapter[] socialAppAdapterArr = new SocialAppAdapter[1];
                socialAppAdapterArr[0] = new SocialAppAdapter(arrayList, new AppSelectionCallback(personalizationActvityLarge, arrayList, socialAppAdapterArr, textView, 1));
                recyclerView.setLayoutManager(new GridLayoutManager(personalizationActvityLarge, 3));
                recyclerView.setAdapter(socialAppAdapterArr[0]);
                // With no item animator, item changes are redrawn without change animations.
                recyclerView.setItemAnimator(null);
                // The counter starts from the copy's size; for example, two saved apps show "2/4
                // selected".
                textView.setText(arrayList.size() + "/4 selected");
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(personalizationActvityLarge, 0);
                AlertParams alertParams = dialogBuilder.params;
                alertParams.title = "Add Social Media App";
                alertParams.view = inflate;
                dialogBuilder.setPositiveButton("Done", new AddItemListener(1, personalizationActvityLarge, arrayList));
                dialogBuilder.setNegativeButton("Cancel", null);
                // The neutral "Clear all" button is set through the params directly rather than
                // through a builder setter.
                DialogClickListener onClickListener = new DialogClickListener(3, personalizationActvityLarge);
                alertParams.neutralText = "Clear all";
                alertParams.neutralListener = onClickListener;
                dialogBuilder.show();
                return;
            }
            case 1: {
                int unsetValue = PersonalizationActvityLarge.UNSET_VALUE;
                // From API 33 the picker opens straight away. Below that, a non-zero permission
                // check makes appPickerLauncher ask for WRITE_EXTERNAL_STORAGE instead of opening
                // the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    personalizationActvityLarge.openImagePicker();
                    return;
                }
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                if (PermissionHelper.checkPermission(personalizationActvityLarge, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    personalizationActvityLarge.appPickerLauncher.launch(permissions, null);
                    return;
                } else {
                    personalizationActvityLarge.openImagePicker();
                    return;
                }
            }
            default:
                // Both name and text end up as strings; a textInput with null text becomes the
                // empty string.
                String name = WidgetUtils.textOf(personalizationActvityLarge.nameInput);
                String text = personalizationActvityLarge.textInput.getText() == null ? "" : WidgetUtils.textOf(personalizationActvityLarge.textInput);
                SharedPreferences sharedPreferences = personalizationActvityLarge.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                StringBuilder sb = new StringBuilder("imagePD_");
                int widgetId = personalizationActvityLarge.widgetId;
                // Looks up the image path already stored for this widget under the imagePD_ plus
                // widgetId key, with null passed as the default.
                String indexedString = WidgetHelper.getIndexedString(sb, widgetId, sharedPreferences, null);
                Uri uri = personalizationActvityLarge.croppedUri;
                // With no new crop and no stored image, at least one of name, text or a selected
                // app is required; otherwise a toast is shown and the screen stays open.
                if (uri == null && indexedString == null) {
                    if (name.isEmpty() && text.isEmpty() && personalizationActvityLarge.selectedAppKeys.isEmpty()) {
                        Toast.makeText(personalizationActvityLarge, "Please select a photo, enter a name or text, or pick an app.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Saved with a null image path.
                        personalizationActvityLarge.saveWidgetPrefs(widgetId, null, name);
                    }
                } else {
                    if (uri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(personalizationActvityLarge.getContentResolver(), uri);
                            // The crop is re-encoded as a PNG at quality 100 named after widgetId,
                            // for example widget_imageph_42.png in the files directory, replacing
                            // any earlier file for that widget.
                            File file = new File(personalizationActvityLarge.getFilesDir(), "widget_imageph_" + personalizationActvityLarge.widgetId + ".png");
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                            // Only a completed write replaces the stored path with the new file's
                            // path.
                            indexedString = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If reading or writing fails, the stored path is kept.
                            Toast.makeText(personalizationActvityLarge, "Could not save the selected image.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    personalizationActvityLarge.saveWidgetPrefs(personalizationActvityLarge.widgetId, indexedString, name);
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(personalizationActvityLarge);
                // Every id of this provider is broadcast, not only widgetId, so all placed widgets
                // of this kind update; with none placed, nothing is sent.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(personalizationActvityLarge, (Class<?>) PersonalizationWidgeLarge.class));
                if (appWidgetIds.length > 0) {
                    Intent intent = new Intent(personalizationActvityLarge, (Class<?>) PersonalizationWidgeLarge.class);
                    intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent.putExtra("appWidgetIds", appWidgetIds);
                    personalizationActvityLarge.sendBroadcast(intent);
                }
                // The result carries appWidgetId, which a widget configuration activity returns to
                // the host along with RESULT_OK.
                Intent intent2 = new Intent();
                intent2.putExtra("appWidgetId", personalizationActvityLarge.widgetId);
                personalizationActvityLarge.setResult(Activity.RESULT_OK, intent2);
                personalizationActvityLarge.finish();
                return;
        }
    }
}
