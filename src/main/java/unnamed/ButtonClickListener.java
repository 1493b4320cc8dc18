/*
 * One click handler shared by the buttons of AppSelectionActivity, with the action code fixed at
 * construction choosing what a click does. Codes 0 and 1 clear the selection or replace it with
 * the first apps in the adapter, and code 2 empties the search box. Code 3 checks the selection,
 * writes the apps, icon pack, grayscale and opacity settings for this widget id into the
 * "FolderWidgetPrefs" preferences, refreshes the widget and finishes with RESULT_OK. Code 4 builds
 * the app picker dialog from the launcher apps and wires new instances of this class with codes 0,
 * 1 and 2 into it. Any other code cancels and finishes the activity.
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
import android.view.WindowManager;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;

import java.util.ArrayList;
import java.util.List;

public final class ButtonClickListener implements View.OnClickListener {
	/**
	 * Chooses the branch in onClick: 0 to 4 each have their own handling, and every other value
	 * cancels the activity.
	 */
	public final int action;
    public final AppSelectionActivity activity;
	
    public ButtonClickListener(AppSelectionActivity activity, int type) {
		this.action = type;
		this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
		int type = this.action;
		AppSelectionActivity activity = this.activity;
        switch (type) {
            case 0 -> {

                // Uncheck-all button
                activity.selectedPackages.clear();
                // The adapter is refreshed so the list rows redraw against the emptied selection.
                if (activity.appAdapter != null) activity.appAdapter.notifyDataSetChanged();
                activity.updateSelectionUI();
                Toast.makeText(activity, "All selections cleared", Toast.LENGTH_SHORT).show();
            }
            case 1 -> {

                // Check-all button: select up to the first 8 apps of the adapter
                activity.selectedPackages.clear();
                // The selection is cleared first, so check-all replaces earlier picks rather than
                // adding to them; with 30 apps in the adapter the limit is 8, with 5 apps it is 5.
                int limit = Math.min(8, activity.appAdapter.getCount());
                for (int i = 0; i < limit; i++) {
                    AppEntry app = (AppEntry) activity.appAdapter.getItem(i);
                    // Null entries are skipped, so fewer packages than the limit can end up
                    // selected.
                    if (app != null) {
                        activity.selectedPackages.add(app.resolveInfo.activityInfo.packageName);
                    }
                }
                if (activity.appAdapter != null) activity.appAdapter.notifyDataSetChanged();
                activity.updateSelectionUI();
                Toast.makeText(activity, activity.selectedPackages.size() + " apps selected", Toast.LENGTH_SHORT).show();
            }
            case 2 -> {
                activity.searchBox.setText("");
                activity.filterApps("");
            }
            case 3 -> {
                // Saving is refused with a toast for an empty selection or one of more than 8
                // apps, and the activity stays open in both cases.
                if (activity.selectedPackages.isEmpty()) {
                    Toast.makeText(activity, "Please select at least one app", Toast.LENGTH_SHORT).show();
                } else if (activity.selectedPackages.size() > 8) {
                    Toast.makeText(activity, "Only 8 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    // Save selected apps
                    new FolderWidget();
                    SharedPreferences.Editor appsEditor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                    // Packages are stored as one comma-joined string, in the iteration order of
                    // selectedPackages, under a key built by StringFormatter.concat from
                    // "selected_apps_" and the widget id.
                    appsEditor.putString(StringFormatter.concat("selected_apps_", activity.appWidgetId), String.join(",", activity.selectedPackages));
                    appsEditor.apply();

                    // Save icon pack selection
                    IconPackItem selectedPack = (IconPackItem) activity.iconPackSpinner.getSelectedItem();
                    // With no spinner selection, any icon pack stored earlier for this widget is
                    // left as it was.
                    if (selectedPack != null) {
                        new FolderWidget();
                        SharedPreferences.Editor packEditor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                        packEditor.putString("icon_pack_" + activity.appWidgetId, selectedPack.packageName);
                        packEditor.apply();
                        Log.d("FolderWidget", "Saved icon pack for widget " + activity.appWidgetId + ": " + selectedPack.packageName);
                    }

                    // Save grayscale setting
                    new FolderWidget();
                    // Each setting is written with its own editor and apply call, keyed by the
                    // widget id in the same preferences file.
                    boolean grayscale = activity.grayscaleSwitch.isChecked();
                    activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("grayscale_" + activity.appWidgetId, grayscale).apply();
                    Log.d("FolderWidget", "Saved grayscale for widget " + activity.appWidgetId + ": " + grayscale);

                    // Save icon opacity setting, kept between 50 and 100
                    new FolderWidget();
                    // The slider value is rounded and then clamped: 42.6 rounds to 43 and is
                    // stored as 50, 120 is stored as 100, and 75.4 is stored as 75.
                    int opacity = Math.round(activity.opacitySlider.getValue());
                    int clampedOpacity = Math.max(50, Math.min(100, opacity));
                    activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit()
                            .putInt("icon_opacity_" + activity.appWidgetId, clampedOpacity).apply();
                    LogFormat.appendAndLog(new StringBuilder("Saved icon opacity for widget "), activity.appWidgetId, ": ", clampedOpacity, "FolderWidget");

                    // Get widget info and update
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    FolderWidget widgetProvider = new FolderWidget();
                    widgetProvider.onUpdate(activity, appWidgetManager, new int[]{activity.appWidgetId});

                    if (options != null) {
                        widgetProvider.onAppWidgetOptionsChanged(activity, appWidgetManager, activity.appWidgetId, options);
                    }

                    // Returning RESULT_OK with the widget id extra is how a widget configuration
                    // activity confirms placement to the launcher.
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
                    activity.setResult(Activity.RESULT_OK, resultValue);

                    Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
            case 4 -> {
                // The dialog view is inflated without a parent, and its views are stored on the
                // activity, replacing any references kept from an earlier opening.
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_app_selection, null);
                activity.appList = dialogView.findViewById(R.id.app_list);
                activity.searchBox = dialogView.findViewById(R.id.search_edit_text);
                activity.clearSearchButton = dialogView.findViewById(R.id.clear_search);
                activity.resetButton = dialogView.findViewById(R.id.check_all_button);
                activity.spareButton = dialogView.findViewById(R.id.uncheck_all_button);
                // Load apps
                PackageManager pm = activity.getPackageManager();
                // Every activity that answers MAIN with the LAUNCHER category becomes one AppEntry
                // labelled through loadLabel, so an app with several launcher activities appears
                // once per activity.
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);

                ArrayList<AppEntry> tempApps = new ArrayList<>();
                for (ResolveInfo ri : resolveInfos) {
                    String label = ri.loadLabel(pm).toString();
                    AppEntry appEntry = new AppEntry();
                    appEntry.label = label;
                    appEntry.resolveInfo = ri;
                    tempApps.add(appEntry);
                }
                tempApps.sort(new NameComparator(0));
                // The sorted list replaces allApps entirely each time the dialog is opened.
                activity.allApps = tempApps;

                // Setup adapter
                activity.appAdapter = new AppListAdapter(activity, activity, activity.allApps);
                activity.appList.setAdapter(activity.appAdapter);
                activity.appList.setOnItemClickListener(new ItemClickListener(activity, 0));

                // Search functionality
                activity.searchBox.addTextChangedListener(new ModeTextWatcher(activity, 1));

                // Clear search
                activity.clearSearchButton.setOnClickListener(new ButtonClickListener(activity, 2));

                // Uncheck-all and check-all buttons
                activity.spareButton.setOnClickListener(new ButtonClickListener(activity, 0));
                activity.resetButton.setOnClickListener(new ButtonClickListener(activity, 1));

                // The dialog is created and shown before its window is sized, so the height set
                // below applies to the visible window.
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                AlertParams params = builder.params;
                params.view = dialogView;
                params.dismissListener = new DismissHandler(activity, 0);

                AppDialog appSelectionDialog = builder.create();
                appSelectionDialog.show();

                View doneButton = dialogView.findViewById(R.id.dialog_done_button);
                // The done button may be absent from the layout; when present, it gets a
                // DialogDismissListener2 bound to this dialog.
                if (doneButton != null) {
                    doneButton.setOnClickListener(new DialogDismissListener2(appSelectionDialog, 2));
                }
                // Set dialog to 85% of the screen height
                if (appSelectionDialog.getWindow() != null) {
                    int displayHeight = activity.getResources().getDisplayMetrics().heightPixels;
                    // The cast truncates: a 2400 px display gives 2040 px and a 1000 px display
                    // gives 850 px, with the width set to match the parent.
                    int maxHeight = (int) (displayHeight * 0.85f);
                    appSelectionDialog.getWindow().setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            maxHeight
                    );
                }
            }
            default -> {
                // An unrecognised action finishes with RESULT_CANCELED and no widget id extra.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }
}
