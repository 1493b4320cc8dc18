/*
 * Handles clicks on the app-selection screen of a folder widget, choosing one of six behaviours by
 * the action code given at construction, and reading and changing fields of the owning activity.
 * Action 2 builds the app picker dialog and registers new instances of this same listener with
 * actions 0, 4 and 5 on its clear-search, uncheck-all and check-all controls. Action 1 checks the
 * selection, writes the widget's settings to the FolderWidgetPrefs preferences, redraws the widget
 * and finishes with a result. Action 3 cancels, 4 clears the selection and any other code selects
 * the first entries of the list.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquareR;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public final class AppSelectionClickListener3 implements View.OnClickListener {
    /**
     * Selects the branch taken in onClick; any value other than 0 to 4 falls to the
     * select-first-four branch.
     */
    public final int action;
    /**
     * The activity whose fields hold the state every branch reads or changes, such as the
     * selection, the adapter, the views and the widget id.
     */
    public final AppSelectionActivitySquareR activity;

    public AppSelectionClickListener3(AppSelectionActivitySquareR appSelectionActivity, int action) {
        this.action = action;
        this.activity = appSelectionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppSelectionActivitySquareR appSelectionActivity = this.activity;
        switch (this.action) {
            case 0:
                appSelectionActivity.searchEditText.setText("");
                appSelectionActivity.filterApps("");
                return;
            case 1:
                // Saving needs between one and four apps; either violation shows a toast and
                // returns before anything is written, leaving the activity open.
                if (appSelectionActivity.selectedApps.isEmpty()) {
                    Toast.makeText(appSelectionActivity, "Please select at least one app", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (appSelectionActivity.selectedApps.size() > 4) {
                    Toast.makeText(appSelectionActivity, "Only 4 apps can be saved!", Toast.LENGTH_SHORT).show();
                    return;
                }
                new FolderSquareR();
                int appsWidgetId = appSelectionActivity.appWidgetId;
                SharedPreferences.Editor editor = appSelectionActivity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                // Selected package names are stored as one comma-separated string, so two apps a.b
                // and c.d become "a.b,c.d", under a key built from "selected_apps_" and the widget
                // id.
                editor.putString(StringFormatter.concat("selected_apps_", appsWidgetId), String.join(",", appSelectionActivity.selectedApps));
                editor.apply();
                IconPackItem selectedItem = (IconPackItem) appSelectionActivity.iconPackSpinner.getSelectedItem();
                // Without a spinner selection the icon pack key is left as it was.
                if (selectedItem != null) {
                    new FolderSquareR();
                    String iconPack = selectedItem.packageName;
                    int iconWidgetId = appSelectionActivity.appWidgetId;
                    SharedPreferences.Editor iconEditor = appSelectionActivity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                    iconEditor.putString("icon_pack_" + iconWidgetId, iconPack);
                    iconEditor.apply();
                    Log.d("FolderSquareR", "Saved icon pack for widget " + iconWidgetId + ": " + iconPack);
                }
                new FolderSquareR();
                boolean isChecked = appSelectionActivity.grayscaleSwitch.isChecked();
                int widgetId = appSelectionActivity.appWidgetId;
                // The grayscale flag is stored per widget, like the other settings, so several
                // folder widgets keep separate values in one preferences file.
                appSelectionActivity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit().putBoolean("grayscale_" + widgetId, isChecked).apply();
                Log.d("FolderSquareR", "Saved grayscale for widget " + widgetId + ": " + isChecked);
                new FolderSquareR();
                int round = Math.round(appSelectionActivity.opacitySlider.getValue());
                int widgetId2 = appSelectionActivity.appWidgetId;
                // Clamps the rounded slider value to 50..100, so 37.6 rounds to 38 and is stored
                // as 50, while 120 is stored as 100.
                int max = Math.max(50, Math.min(100, round));
                appSelectionActivity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit().putInt("icon_opacity_" + widgetId2, max).apply();
                WidgetUtils.logIndexed(new StringBuilder("Saved icon opacity for widget "), widgetId2, ": ", max, "FolderSquareR");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appSelectionActivity);
                // Options are read before updating so the same bundle can be replayed through
                // onAppWidgetOptionsChanged; it is only replayed when the manager returns one.
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appSelectionActivity.appWidgetId);
                FolderSquareR folderSquareR = new FolderSquareR();
                // apply() updates the in-memory preferences at once, so reads of FolderWidgetPrefs
                // during this redraw see the values just written even before they reach disk.
                folderSquareR.onUpdate(appSelectionActivity, appWidgetManager, new int[]{appSelectionActivity.appWidgetId});
                if (appWidgetOptions != null) {
                    folderSquareR.onAppWidgetOptionsChanged(appSelectionActivity, appWidgetManager, appSelectionActivity.appWidgetId, appWidgetOptions);
                }
                // The widget id is returned under the "appWidgetId" extra, the key
                // AppWidgetManager.EXTRA_APPWIDGET_ID uses, together with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", appSelectionActivity.appWidgetId);
                appSelectionActivity.setResult(Activity.RESULT_OK, intent);
                Toast.makeText(appSelectionActivity, "Settings saved!", Toast.LENGTH_SHORT).show();
                appSelectionActivity.finish();
                return;
            case 2:
                // Inflated without a parent; the views found below are stored on the activity, so
                // the filtering and selection branches of this listener act on the dialog's list
                // and search box.
                View inflate = appSelectionActivity.getLayoutInflater().inflate(R.layout.dialog_app_selection, null);
                appSelectionActivity.appListView = (ListView) inflate.findViewById(R.id.app_list);
                appSelectionActivity.searchEditText = (EditText) inflate.findViewById(R.id.search_edit_text);
                appSelectionActivity.previewImage = (ImageView) inflate.findViewById(R.id.clear_search);
                appSelectionActivity.secondaryButton = (MaterialButton) inflate.findViewById(R.id.check_all_button);
                appSelectionActivity.tertiaryButton = (MaterialButton) inflate.findViewById(R.id.uncheck_all_button);
                PackageManager packageManager = appSelectionActivity.getPackageManager();
                // Lists every activity that declares MAIN with LAUNCHER, that is the apps a
                // launcher shows, one entry per such activity.
                List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN", null).addCategory("android.intent.category.LAUNCHER"), 0);
                ArrayList arrayList = new ArrayList();
                for (ResolveInfo resolveInfo : queryIntentActivities) {
                    String label = resolveInfo.loadLabel(packageManager).toString();
                    AppEntry6 entry = new AppEntry6();
                    entry.label = label;
                    entry.resolveInfo = resolveInfo;
                    arrayList.add(entry);
                }
                // Entries are sorted with NameComparator before being stored as allApps and handed
                // to the adapter.
                arrayList.sort(new NameComparator(4));
                appSelectionActivity.allApps = arrayList;
                AppListAdapter appListAdapter = new AppListAdapter(appSelectionActivity, appSelectionActivity, appSelectionActivity.allApps);
                appSelectionActivity.appAdapter = appListAdapter;
                appSelectionActivity.appListView.setAdapter(appListAdapter);
                appSelectionActivity.appListView.setOnItemClickListener(new ItemClickListener(appSelectionActivity, 4));
                appSelectionActivity.searchEditText.addTextChangedListener(new ModeTextWatcher(appSelectionActivity, 5));
                // Wires the dialog's controls back to this class: the clear icon to action 0,
                // uncheck-all to action 4 and check-all to the default branch via 5.
                appSelectionActivity.previewImage.setOnClickListener(new AppSelectionClickListener3(appSelectionActivity, 0));
                appSelectionActivity.tertiaryButton.setOnClickListener(new AppSelectionClickListener3(appSelectionActivity, 4));
                appSelectionActivity.secondaryButton.setOnClickListener(new AppSelectionClickListener3(appSelectionActivity, 5));
                AlertDialogBuilder builder = new AlertDialogBuilder(appSelectionActivity, 0);
                AlertParams params = builder.params;
                params.view = inflate;
                params.dismissListener = new DismissHandler(appSelectionActivity, 4);
                AppDialog show = builder.create();
                show.show();
                View findViewById = inflate.findViewById(R.id.dialog_done_button);
                // The done button is optional in the layout; when present it is given the shown
                // dialog so it can act on it.
                if (findViewById != null) {
                    findViewById.setOnClickListener(new DialogDismissListener2(show, 6));
                }
                if (show.getWindow() != null) {
                    // Width -1 is MATCH_PARENT; height is 85% of the screen height, so a display
                    // 2000 px tall gives a dialog 1700 px tall.
                    show.getWindow().setLayout(-1, (int) (appSelectionActivity.getResources().getDisplayMetrics().heightPixels * 0.85f));
                    return;
                }
                return;
            case 3:
                // Finishes with RESULT_CANCELED and no data, so nothing chosen on this screen is
                // saved.
                appSelectionActivity.setResult(Activity.RESULT_CANCELED);
                appSelectionActivity.finish();
                return;
            case 4:
                appSelectionActivity.selectedApps.clear();
                // The adapter is only set once the dialog of action 2 has been built, hence the
                // null check.
                AppListAdapter appListAdapter2 = appSelectionActivity.appAdapter;
                if (appListAdapter2 != null) {
                    appListAdapter2.notifyDataSetChanged();
                }
                appSelectionActivity.refreshSelectedApps();
                Toast.makeText(appSelectionActivity, "All selections cleared", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Replaces rather than adds to the selection, so it never holds more than four,
                // matching the limit checked when saving; with 10 items the limit is 4, with 2
                // items it is 2.
                appSelectionActivity.selectedApps.clear();
                // Select at most the first four apps in the list
                for (int i2 = 0, limit = Math.min(4, appSelectionActivity.appAdapter.getCount()); i2 < limit; i2++) {
                    AppEntry6 entry2 = (AppEntry6) appSelectionActivity.appAdapter.getItem(i2);
                    if (entry2 != null) {
                        // Stores the package name, not the activity, so two launcher activities of
                        // one package give the same value.
                        appSelectionActivity.selectedApps.add(entry2.resolveInfo.activityInfo.packageName);
                    }
                }
                AppListAdapter appListAdapter3 = appSelectionActivity.appAdapter;
                if (appListAdapter3 != null) {
                    appListAdapter3.notifyDataSetChanged();
                }
                appSelectionActivity.refreshSelectedApps();
                // The count shown is the selection's size after the loop.
                Toast.makeText(appSelectionActivity, appSelectionActivity.selectedApps.size() + " apps selected", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
