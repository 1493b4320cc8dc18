/*
 * One click listener type that drives an app-selection screen which configures a folder widget,
 * with the branch chosen by mode. Mode 0 clears the search, 1 validates and saves the selection
 * and widget settings, 2 builds and shows the app-picker dialog, 3 cancels, 4 clears the
 * selection, and any other mode selects up to the first 8 listed apps. Every branch works on the
 * activity's shared state: selectedPackages, appWidgetId and the views and adapter that mode 2
 * assigns. Mode 2 is where the mode 0, 4 and 5 listeners are attached to the dialog's views, and
 * the default branch reads appListAdapter without a null check.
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
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetR;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public final class SelectionClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 to 4 have their own cases, and any other value falls to the
     * select-first-apps branch.
     */
    public final int mode;
    public final AppSelectionActivityR activity;

    public SelectionClickListener(AppSelectionActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppSelectionActivityR activity = this.activity;
        switch (this.mode) {
            case 0:
                // Clear the search field and reset the filter
                activity.searchField.setText("");
                activity.filterApps("");
                return;
            case 1:
                {
                    // Saving needs 1 to 8 selected packages. With 0 or 9 selected, only a toast is
                    // shown, nothing is written and the activity stays open.
                    if (activity.selectedPackages.isEmpty()) {
                        Toast.makeText(activity, "Please select at least one app", Toast.LENGTH_SHORT).show();
                    } else if (activity.selectedPackages.size() > 8) {
                        Toast.makeText(activity, "Only 8 apps can be saved!", Toast.LENGTH_SHORT).show();
                    } else {
                        new FolderWidgetR();
                        ArrayList selectedPackages = activity.selectedPackages;
                        int appsWidgetId = activity.appWidgetId;
                        SharedPreferences.Editor editor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                        // Packages are joined with commas, so a selection of p1 and p2 is stored
                        // as "p1,p2" under a key built from "selected_apps_" and the widget id.
                        editor.putString(StringFormatter.concat("selected_apps_", appsWidgetId), String.join(",", selectedPackages));
                        // Each setting is written through its own editor with apply. apply updates
                        // the in-memory preferences at once, so the onUpdate call further down
                        // already sees the new values.
                        editor.apply();
                        IconPackItem selectedItem = (IconPackItem) activity.iconPackSpinner.getSelectedItem();
                        // The icon pack is written only when the spinner has a selection;
                        // otherwise any earlier icon_pack_ value for this widget is left as it
                        // was.
                        if (selectedItem != null) {
                            new FolderWidgetR();
                            String packId = selectedItem.packageName;
                            int packWidgetId = activity.appWidgetId;
                            SharedPreferences.Editor packEditor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                            packEditor.putString("icon_pack_" + packWidgetId, packId);
                            packEditor.apply();
                            Log.d("FolderWidgetR", "Saved icon pack for widget " + packWidgetId + ": " + packId);
                        }
                        new FolderWidgetR();
                        boolean grayscale = activity.grayscaleSwitch.isChecked();
                        int grayscaleWidgetId = activity.appWidgetId;
                        activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit()
                                .putBoolean("grayscale_" + grayscaleWidgetId, grayscale).apply();
                        Log.d("FolderWidgetR", "Saved grayscale for widget " + grayscaleWidgetId + ": " + grayscale);
                        new FolderWidgetR();
                        int opacity = Math.round(activity.opacitySlider.getValue());
                        int opacityWidgetId = activity.appWidgetId;
                        // The slider value is rounded, then clamped to 50..100: 42.6 becomes 43
                        // and then 50, 73.4 becomes 73, and 100.4 becomes 100.
                        int clampedOpacity = Math.max(50, Math.min(100, opacity));
                        activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit()
                                .putInt("icon_opacity_" + opacityWidgetId, clampedOpacity).apply();
                        WidgetUtils.appendAndLog(new StringBuilder("Saved icon opacity for widget "), opacityWidgetId, ": ",
                                clampedOpacity, "FolderWidgetR");
                        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
                        // The options are read before the update so they can be replayed through
                        // onAppWidgetOptionsChanged; that call is skipped when the manager returns
                        // no bundle.
                        Bundle options = manager.getAppWidgetOptions(activity.appWidgetId);
                        FolderWidgetR provider = new FolderWidgetR();
                        // The update runs for this one widget id only, after all four settings
                        // have been written.
                        provider.onUpdate(activity, manager, new int[]{activity.appWidgetId});
                        if (options != null) {
                            provider.onAppWidgetOptionsChanged(activity, manager, activity.appWidgetId, options);
                        }
                        Intent result = new Intent();
                        // "appWidgetId" is the AppWidgetManager extra key. A configuration
                        // activity returns RESULT_OK with it so that the widget is kept.
                        result.putExtra("appWidgetId", activity.appWidgetId);
                        activity.setResult(Activity.RESULT_OK, result);
                        Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    return;
                }
            case 2:
                {
                    // Inflated with no parent, because the view becomes the dialog's content
                    // below.
                    View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_app_selection, null);
                    activity.appList = (ListView) dialogView.findViewById(R.id.app_list);
                    activity.searchField = (EditText) dialogView.findViewById(R.id.search_edit_text);
                    activity.iconImage = (ImageView) dialogView.findViewById(R.id.clear_search);
                    activity.checkAllButton = (MaterialButton) dialogView.findViewById(R.id.check_all_button);
                    activity.uncheckAllButton = (MaterialButton) dialogView.findViewById(R.id.uncheck_all_button);
                    PackageManager packageManager = activity.getPackageManager();
                    // Lists every activity that has MAIN and LAUNCHER. An app with several
                    // launcher activities yields one entry for each of them.
                    List<ResolveInfo> launchables = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN",
                            null).addCategory("android.intent.category.LAUNCHER"), 0);
                    ArrayList entries = new ArrayList<>();
                    for (ResolveInfo info : launchables) {
                        String label = info.loadLabel(packageManager).toString();
                        AppEntry4 entry = new AppEntry4();
                        entry.label = label;
                        entry.resolveInfo = info;
                        entries.add(entry);
                    }
                    // The entries are sorted by NameComparator mode 2 before they become allApps
                    // and feed the adapter.
                    entries.sort(new NameComparator(2));
                    activity.allApps = entries;
                    // The adapter is stored on the activity, so the mode 4 and default branches
                    // can refresh it later.
                    AppListAdapter adapter = activity.appListAdapter = new AppListAdapter(activity, activity, activity.allApps);
                    activity.appList.setAdapter(adapter);
                    activity.appList.setOnItemClickListener(new ItemClickListener(activity, 2));
                    activity.searchField.addTextChangedListener(new ModeTextWatcher(activity, 3));
                    // The clear, uncheck-all and check-all views get listeners for modes 0, 4 and
                    // 5; those branches only become reachable from here.
                    activity.iconImage.setOnClickListener(new SelectionClickListener(activity, 0));
                    activity.uncheckAllButton.setOnClickListener(new SelectionClickListener(activity, 4));
                    activity.checkAllButton.setOnClickListener(new SelectionClickListener(activity, 5));
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                    AlertParams params = builder.params;
                    params.view = dialogView;
                    params.dismissListener = new DismissHandler(activity, 2);
                    AppDialog dialog = builder.create();
                    dialog.show();
                    View doneButton = dialogView.findViewById(R.id.dialog_done_button);
                    // The done button is optional in the layout, so it is wired up only when
                    // present.
                    if (doneButton != null) {
                        doneButton.setOnClickListener(new DialogDismissListener2(dialog, 4));
                    }
                    if (dialog.getWindow() != null) {
                        // Full width, 85% of the screen height
                        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85F);
                        // -1 is MATCH_PARENT. For example, a 2400 px tall screen gives a height of
                        // 2040 px.
                        dialog.getWindow().setLayout(-1, height);
                    }
                    return;
                }
            case 3:
                // Cancel ends the activity with RESULT_CANCELED and saves nothing.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            case 4:
                {
                    activity.selectedPackages.clear();
                    BaseAdapter adapter = activity.appListAdapter;
                    if (adapter != null) {
                        // The adapter may not exist yet if the dialog was never built; the
                        // selection is cleared either way.
                        adapter.notifyDataSetChanged();
                    }
                    activity.refreshSelection();
                    Toast.makeText(activity, "All selections cleared", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                {
                    // Select the first apps of the list, at most 8
                    activity.selectedPackages.clear();
                    // The limit is the adapter count capped at 8: a 20-item adapter gives 8, and a
                    // 5-item adapter gives 5.
                    int limit = Math.min(8, activity.appListAdapter.getCount());
                    int index = 0;
                    AppListAdapter adapter;
                    while (true) {
                        // adapter is reassigned on each pass, so after the loop it holds the
                        // current appListAdapter even when limit is 0.
                        adapter = activity.appListAdapter;
                        if (index >= limit) {
                            break;
                        }
                        AppEntry4 item = (AppEntry4) adapter.getItem(index);
                        // Null items are skipped, so fewer than limit packages can be selected;
                        // the toast reports the real count.
                        if (item != null) {
                            activity.selectedPackages.add(item.resolveInfo.activityInfo.packageName);
                        }
                        index++;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    activity.refreshSelection();
                    Toast.makeText(activity, activity.selectedPackages.size() + " apps selected", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
