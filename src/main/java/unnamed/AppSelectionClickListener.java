/*
 * Handles clicks for several controls of AppSelectionActivityLargeR, with action choosing the
 * behavior. Action 0 clears the search and 1 cancels. Action 2 checks the selection and saves
 * folder widget settings. Action 3 builds and shows the app-picker dialog. Action 4 clears the
 * selections, and any other value selects up to nine listed apps. The dialog from action 3 wires
 * its own buttons back to this class with actions 0, 4 and 5. All actions therefore share the
 * activity's selectedPackages, appAdapter and the "FolderWidgetPrefs" preferences. Saving writes
 * keys tagged with the widget id, refreshes the widget, and returns RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetLargeR;

import java.util.ArrayList;
import java.util.List;

public final class AppSelectionClickListener implements android.view.View.OnClickListener {

    /**
     * Fixed at construction; it picks one branch of onClick.
     */
    public final int action;
    public final AppSelectionActivityLargeR activity;

    public AppSelectionClickListener(AppSelectionActivityLargeR activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppSelectionActivityLargeR activity = this.activity;

        AppListAdapter adapter;
        switch (this.action) {
            case 0:
                activity.searchBox.setText("");
                // The list is refiltered with an empty query so that all apps show again.
                activity.filterApps("");
                break;
            case 1:
                int defaultValue = AppSelectionActivityLargeR.NO_RESULT;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 2:
                // A save needs between 1 and 9 apps. Zero or ten or more only shows a toast and
                // leaves the activity open.
                if (activity.selectedPackages.isEmpty()) {
                    Toast.makeText(activity, "Please select at least one app", Toast.LENGTH_SHORT).show();
                } else if (activity.selectedPackages.size() > 9) {
                    Toast.makeText(activity, "Only 9 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    FolderWidgetLargeR widget = new FolderWidgetLargeR();
                    ArrayList selected = activity.selectedPackages;
                    int widgetId = activity.appWidgetId;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                    // Package names are stored comma-joined under a key built from the prefix and
                    // the widget id.
                    editor.putString(StringFormatter.concat("selected_apps_", widgetId), String.join(",", selected));
                    editor.apply();
                    IconPackItem iconPack = (IconPackItem) activity.iconPackSpinner.getSelectedItem();
                    // The icon pack is written only when the spinner has a selection; otherwise
                    // any earlier value stays.
                    if (iconPack != null) {
                        FolderWidgetLargeR iconWidget = new FolderWidgetLargeR();
                        String packName = iconPack.packageName;
                        int iconWidgetId = activity.appWidgetId;
                        SharedPreferences.Editor iconEditor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                        iconEditor.putString("icon_pack_" + iconWidgetId, packName);
                        iconEditor.apply();
                        Log.d("FolderWidgetLargeR", "Saved icon pack for widget " + iconWidgetId + ": " + packName);
                    }


                    widget = new FolderWidgetLargeR();
                    boolean grayscale = activity.grayscaleSwitch.isChecked();
                    int grayscaleWidgetId = activity.appWidgetId;
                    activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit().putBoolean("grayscale_" + grayscaleWidgetId, grayscale).apply();
                    Log.d("FolderWidgetLargeR", "Saved grayscale for widget " + grayscaleWidgetId + ": " + grayscale);

                    widget = new FolderWidgetLargeR();
                    int opacity = Math.round(activity.opacitySlider.getValue());
                    int opacityWidgetId = activity.appWidgetId;
                    // Opacity is clamped to 50–100. A slider value of 37.6 rounds to 38 and is
                    // stored as 50, and 120 is stored as 100.
                    opacity = Math.max(50, Math.min(100, opacity));
                    activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit().putInt("icon_opacity_" + opacityWidgetId, opacity).apply();
                    Log.d("FolderWidgetLargeR", "Saved icon opacity for widget " + opacityWidgetId + ": " + opacity);


                    AppWidgetManager manager = AppWidgetManager.getInstance(activity);
                    // apply() updates the in-memory preferences at once, so the provider calls
                    // below already see the new values.
                    Bundle options = manager.getAppWidgetOptions(activity.appWidgetId);

                    FolderWidgetLargeR provider = new FolderWidgetLargeR();
                    provider.onUpdate(activity, manager, new int[]{activity.appWidgetId});
                    // Size-dependent layout is reapplied only when the host returns options for
                    // this widget.
                    if (options != null) {
                        provider.onAppWidgetOptionsChanged(activity, manager, activity.appWidgetId, options);
                    }

                    Intent resultIntent = new Intent();
                    // The host reads appWidgetId to know which widget was configured.
                    resultIntent.putExtra("appWidgetId", activity.appWidgetId);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
                break;
            case 3:
                int defaultValue2 = AppSelectionActivityLargeR.NO_RESULT;
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_app_selection, null);
                // The activity's view fields are rebound to the dialog's views, so actions 0, 4
                // and 5 and filtering act on the dialog.
                activity.appList = dialogView.findViewById(R.id.app_list);
                activity.searchBox = dialogView.findViewById(R.id.search_edit_text);
                activity.clearSearchButton = dialogView.findViewById(R.id.clear_search);
                activity.resetButton = dialogView.findViewById(R.id.check_all_button);
                activity.spareButton = dialogView.findViewById(R.id.uncheck_all_button);

                PackageManager pm = activity.getPackageManager();
                Intent intent = new Intent("android.intent.action.MAIN", null)
                        .addCategory("android.intent.category.LAUNCHER");
                // Every launcher activity becomes one AppEntry2 with its loaded label.
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

                ArrayList<AppEntry2> apps = new ArrayList<>();
                for (ResolveInfo info : resolveInfos) {
                    String label = info.loadLabel(pm).toString();

                    AppEntry2 entry = new AppEntry2();
                    entry.label = label;
                    entry.resolveInfo = info;

                    apps.add(entry);
                }

                // Sort using a Comparator object
                apps.sort(new NameComparator(1));

                activity.allApps = apps;
                adapter = new AppListAdapter(activity, activity, activity.allApps);
                activity.appAdapter = adapter;
                activity.appList.setAdapter(activity.appAdapter);

                activity.appList.setOnItemClickListener(new ItemClickListener(activity, 1));

                // Set up search functionality
                activity.searchBox.addTextChangedListener(new ModeTextWatcher(activity, 2));

                // Set up custom clear button
                activity.clearSearchButton.setOnClickListener(new AppSelectionClickListener(activity, 0));

                // Set up dialog buttons
                activity.spareButton.setOnClickListener(new AppSelectionClickListener(activity, 4));
                // The check-all button uses action 5, which falls to the default branch and
                // selects the first nine apps.
                activity.resetButton.setOnClickListener(new AppSelectionClickListener(activity, 5));

                // Show dialog
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                AlertParams params = builder.params;
                params.view = dialogView;
                // The dismiss handler is set on the params before create() so the built dialog
                // carries it.
                params.dismissListener = new DismissHandler(activity, 1);
                AppDialog dialog = builder.create();

                dialog.show();

                // Make the done button dismiss the dialog
                View doneButton = dialogView.findViewById(R.id.dialog_done_button);
                // The done button is optional in the layout.
                if (doneButton != null) {
                    doneButton.setOnClickListener(new DialogDismissListener2(dialog, 3));
                }

                if (dialog.getWindow() != null) {
                    Resources resources = activity.getResources();
                    // The dialog is 85% of the screen height, for example 1700 px on a 2000 px
                    // display. A width of -1 means match parent.
                    float dialogHeight = (float) resources.getDisplayMetrics().heightPixels * 0.85F;
                    int height = (int) dialogHeight;
                    dialog.getWindow().setLayout(-1, height);
                }
                break;
            case 4:
                activity.selectedPackages.clear();
                adapter = activity.appAdapter;
                // The adapter is null until the dialog has been built once, hence the check.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                activity.updateSelectionUI();
                Toast.makeText(activity, "All selections cleared", Toast.LENGTH_SHORT).show();

                break;
            default:
                activity.selectedPackages.clear();
                // Up to nine apps are selected in adapter order: 4 rows select 4, and 30 rows
                // select 9.
                int limit = Math.min(9, activity.appAdapter.getCount());

                adapter = activity.appAdapter;
                for (int i = 0; i < limit; i++) {
                    AppEntry2 app = (AppEntry2) adapter.getItem(i);
                    if (app != null) {
                        activity.selectedPackages.add(app.resolveInfo.activityInfo.packageName);
                    }
                }

                adapter = activity.appAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                activity.updateSelectionUI();
                // The toast reports the real count, which may be below nine.
                Toast.makeText(activity, "" + activity.selectedPackages.size() + " apps selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
