/*
 * Handles the button clicks on the vertical app-selection screen, and the int given at
 * construction picks the behaviour: 0 clears the search, 1 saves the widget settings and closes, 2
 * opens the app-picker dialog, 3 cancels, 4 clears all selections, and any other value selects the
 * first apps in the list. The listener keeps no state of its own. It reads and writes fields on
 * the activity it was built with, such as selectedApps, appAdapter, searchEditText and
 * appWidgetId. The picker dialog built under action 2 creates three more instances of this class,
 * with actions 0, 4 and 5, for its own controls.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public final class AppSelectionClickListener4 implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; every value outside 0 to 4 falls to the default
     * select-first-apps branch.
     */
    public final int action;
    public final AppSelectionActivityVertical activity;

    public AppSelectionClickListener4(AppSelectionActivityVertical appSelectionActivityVertical, int action) {
        this.action = action;
        this.activity = appSelectionActivityVertical;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View v) {
        AppSelectionActivityVertical activity = this.activity;
        switch (this.action) {
            case 0:
                // Empties the search box, then calls filterApps with an empty query so the list is
                // filtered against nothing.
                activity.searchEditText.setText("");
                activity.filterApps("");
                break;
            case 1:
                // Saving needs one to five selected package names. With zero, or with six or more,
                // only a toast is shown: nothing is stored and the activity stays open.
                if (activity.selectedApps.isEmpty()) {
                    Toast.makeText(activity, "Please select at least one app", Toast.LENGTH_SHORT).show();
                } else if (activity.selectedApps.size() > 5) {
                    Toast.makeText(activity, "Only 5 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    new FolderWidgetVertical();
                    List<String> selected = activity.selectedApps;
                    int appWidgetId = activity.appWidgetId;
                    SharedPreferences prefs = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The selection is stored as one comma-joined string of package names, e.g.
                    // two apps give "pkg.a,pkg.b". The key is built by StringFormatter.concat from
                    // "selected_apps_" and the widget id.
                    editor.putString(StringFormatter.concat("selected_apps_", appWidgetId), String.join(",", selected));
                    editor.apply();
                    // The icon pack is written only when the spinner has a selection; otherwise
                    // any icon_pack_ value saved earlier for this widget is left unchanged.
                    final IconPackItem iconPack = (IconPackItem) activity.iconPackSpinner.getSelectedItem();
                    if (iconPack != null) {
                        new FolderWidgetVertical();
                        String iconPackName = iconPack.packageName;
                        int appWidgetId2 = activity.appWidgetId;
                        SharedPreferences prefs2 = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = prefs2.edit();
                        editor2.putString("icon_pack_" + appWidgetId2, iconPackName);
                        editor2.apply();
                        Log.d("FolderWidgetVertical", "Saved icon pack for widget " + appWidgetId2 + ": " + iconPackName);
                    }
                    new FolderWidgetVertical();
                    // Grayscale and opacity are written on every successful save, each under its
                    // own per-widget key in the same FolderWidgetPrefs file.
                    boolean isGrayscale = activity.grayscaleSwitch.isChecked();
                    int appWidgetId3 = activity.appWidgetId;
                    SharedPreferences prefs3 = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor3 = prefs3.edit();
                    editor3.putBoolean("grayscale_" + appWidgetId3, isGrayscale);
                    editor3.apply();
                    Log.d("FolderWidgetVertical", "Saved grayscale for widget " + appWidgetId3 + ": " + isGrayscale);
                    new FolderWidgetVertical();
                    int opacityValue = Math.round(activity.opacitySlider.getValue());
                    int appWidgetId4 = activity.appWidgetId;
                    // The slider value is rounded and then clamped to 50..100. For example, 37.6
                    // rounds to 38 and is raised to 50, 120 is lowered to 100, and 73.4 becomes
                    // 73.
                    int clampedOpacity = Math.max(50, Math.min(100, opacityValue));
                    SharedPreferences prefs4 = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor4 = prefs4.edit();
                    editor4.putInt("icon_opacity_" + appWidgetId4, clampedOpacity);
                    editor4.apply();
                    WidgetUtils.appendAndLog(new StringBuilder("Saved icon opacity for widget "), appWidgetId4, ": ", clampedOpacity, "FolderWidgetVertical");
                    // Runs only after every apply() above. apply() updates the in-memory
                    // preferences at once, so the provider's onUpdate for this single widget id
                    // already reads the new values. onAppWidgetOptionsChanged is replayed only
                    // when the host returns an options bundle.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    FolderWidgetVertical widgetProvider = new FolderWidgetVertical();
                    widgetProvider.onUpdate(activity, appWidgetManager, new int[]{activity.appWidgetId});
                    if (options != null) {
                        widgetProvider.onAppWidgetOptionsChanged(activity, appWidgetManager, activity.appWidgetId, options);
                    }
                    // The widget id goes under the "appWidgetId" extra, the same key as
                    // AppWidgetManager.EXTRA_APPWIDGET_ID.
                    Intent resultValue = new Intent();
                    resultValue.putExtra("appWidgetId", activity.appWidgetId);
                    // RESULT_OK with the widget id tells the host that configuration
                    // succeeded.
                    activity.setResult(Activity.RESULT_OK, resultValue);
                    Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
                break;
            case 2:
                // Inflates the picker layout and stores its views in the activity's fields,
                // replacing any views left there by an earlier dialog. previewImage is bound to
                // the clear-search view here.
                final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_app_selection, null);
                activity.appListView = (ListView) dialogView.findViewById(R.id.app_list);
                activity.searchEditText = (EditText) dialogView.findViewById(R.id.search_edit_text);
                activity.previewImage = (ImageView) dialogView.findViewById(R.id.clear_search);
                activity.secondaryButton = (MaterialButton) dialogView.findViewById(R.id.check_all_button);
                activity.tertiaryButton = (MaterialButton) dialogView.findViewById(R.id.uncheck_all_button);
                PackageManager packageManager = activity.getPackageManager();
                // Asks for every activity that handles MAIN with the LAUNCHER category. An app
                // with several launcher activities therefore gives one entry per activity.
                Intent intent = new Intent("android.intent.action.MAIN", null);
                Intent launcherIntent = intent.addCategory("android.intent.category.LAUNCHER");
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launcherIntent, 0);
                ArrayList entries = new ArrayList<>();
                for (ResolveInfo info : resolveInfos) {
                    String label = info.loadLabel(packageManager).toString();
                    AppEntry7 appEntry3 = new AppEntry7();
                    appEntry3.label = label;
                    appEntry3.resolveInfo = info;
                    entries.add(appEntry3);
                }
                // Entries are sorted with NameComparator(5), then kept as allApps and handed to a
                // new AppListAdapter that also becomes appAdapter.
                entries.sort(new NameComparator(5));
                activity.allApps = entries;
                AppListAdapter appListAdapter = activity.appAdapter = new AppListAdapter(activity, activity, activity.allApps);
                activity.appListView.setAdapter(appListAdapter);
                // Wires the dialog controls: row clicks, live search through the text watcher, the
                // clear icon (action 0), uncheck-all (action 4) and check-all (action 5).
                activity.appListView.setOnItemClickListener(new ItemClickListener(activity, 5));
                activity.searchEditText.addTextChangedListener(new ModeTextWatcher(activity, 6));
                activity.previewImage.setOnClickListener(new AppSelectionClickListener4(activity, 0));
                activity.tertiaryButton.setOnClickListener(new AppSelectionClickListener4(activity, 4));
                activity.secondaryButton.setOnClickListener(new AppSelectionClickListener4(activity, 5));
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 0);
                AlertParams alertParams = alertDialogBuilder.params;
                alertParams.view = dialogView;
                alertParams.dismissListener = new DismissHandler(activity, 5);
                AppDialog dialog = alertDialogBuilder.create();
                dialog.show();
                View doneButton = dialogView.findViewById(R.id.dialog_done_button);
                // The done button is optional in the layout; when it is found it gets a
                // DialogDismissListener2 bound to this dialog.
                if (doneButton != null) {
                    doneButton.setOnClickListener(new DialogDismissListener2(dialog, 7));
                }
                if (dialog.getWindow() != null) {
                    // Width -1 is MATCH_PARENT and the height is 85% of the screen height, e.g. a
                    // 2400 px tall display gives 2040 px.
                    int dialogHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85f);
                    dialog.getWindow().setLayout(-1, dialogHeight);
                }
                break;
            case 3:
                // RESULT_CANCELED leaves the widget unconfigured.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 4:
                // Empties the selection and notifies the adapter so the rows redraw. The null
                // check matters because appAdapter is only created when the picker dialog is
                // opened.
                activity.selectedApps.clear();
                BaseAdapter adapter = activity.appAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                activity.refreshSelectedApps();
                Toast.makeText(activity, "All selections cleared", Toast.LENGTH_SHORT).show();
                break;
            default:
                activity.selectedApps.clear();
                // Replaces the selection with the package names of the adapter's first rows,
                // capped at five to match the save limit. With 12 rows the first 5 are taken; with
                // 3 rows all 3 are taken.
                int count = Math.min(5, activity.appAdapter.getCount());
                int i = 0;
                while (i < count) {
                    AppListAdapter all = activity.appAdapter;
                    AppEntry7 entry = (AppEntry7) all.getItem(i);
                    if (entry != null) {
                        // The name comes from each entry's ResolveInfo, so two launcher activities
                        // of one app both add the same package name.
                        activity.selectedApps.add(entry.resolveInfo.activityInfo.packageName);
                    }
                    i++;
                }
                AppListAdapter currentAdapter = activity.appAdapter;
                if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
                activity.refreshSelectedApps();
                Toast.makeText(activity, activity.selectedApps.size() + " apps selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
