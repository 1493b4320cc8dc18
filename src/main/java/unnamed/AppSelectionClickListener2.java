/*
 * Handles the clicks of the square folder's app selection screen, with the int passed to the
 * constructor choosing the action: 0 clears the search, 1 cancels, 2 validates and saves the
 * widget's settings, 3 opens the app picker dialog, 4 clears every selection, and any other value
 * selects up to four apps. Every action reads or writes shared fields of the host activity, such
 * as selectedPackages, appWidgetId and the list views. Mode 3 must run first for the dialog
 * actions, because it replaces searchField, appList and appListAdapter with the dialog's views and
 * registers the listeners for modes 0, 4 and 5.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

// Click handlers of the square folder app selection screen
public final class AppSelectionClickListener2 implements View.OnClickListener {
    /**
     * Chooses the branch of onClick, and stays fixed for the listener's lifetime.
     */
    public final int mode;
    public final AppSelectionActivitySquare activity;

    public AppSelectionClickListener2(AppSelectionActivitySquare activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Filtering is also called explicitly with an empty query, so the full list is
                // shown again after the text is cleared.
                activity.searchField.setText("");
                activity.filterApps("");
                break;
            case 1:
                // For a widget configuration screen this tells the host not
                // to place the widget.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 2:
                // A save is accepted only with 1 to 4 selections; 0 or 5 and more only shows a
                // toast and keeps the screen open.
                if (activity.selectedPackages.isEmpty()) {
                    Toast.makeText(activity, "Please select at least one app", Toast.LENGTH_SHORT).show();
                } else if (activity.selectedPackages.size() > 4) {
                    Toast.makeText(activity, "Only 4 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    // Save selected packages
                    new FolderSquare();
                    ArrayList selected = activity.selectedPackages;
                    int widgetId = activity.appWidgetId;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                    // Packages are stored under a key that includes the widget id, joined by
                    // commas, so ["a.b", "c.d"] is saved as "a.b,c.d".
                    editor.putString(StringFormatter.concat("selected_apps_", widgetId), String.join(",", selected));
                    editor.apply();

                    // Save selected icon pack
                    IconPackItem selectedPack = (IconPackItem) activity.iconPackSpinner.getSelectedItem();
                    if (selectedPack != null) {
                        new FolderSquare();
                        String iconPack = selectedPack.packageName;
                        int packWidgetId = activity.appWidgetId;
                        SharedPreferences.Editor packEditor = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                        packEditor.putString("icon_pack_" + packWidgetId, iconPack);
                        packEditor.apply();
                        Log.d("FolderSquare", "Saved icon pack for widget " + packWidgetId + ": " + iconPack);
                    }

                    // Save grayscale preference
                    new FolderSquare();
                    boolean grayscale = activity.grayscaleSwitch.isChecked();
                    int grayscaleWidgetId = activity.appWidgetId;
                    activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("grayscale_" + grayscaleWidgetId, grayscale).apply();
                    Log.d("FolderSquare", "Saved grayscale for widget " + grayscaleWidgetId + ": " + grayscale);

                    // Save icon opacity
                    new FolderSquare();
                    int opacity = Math.round(activity.opacitySlider.getValue());
                    int opacityWidgetId = activity.appWidgetId;
                    // The rounded slider value is clamped to 50..100, so 37.6 becomes 38 and is
                    // then saved as 50, and 120 is saved as 100.
                    int clampedOpacity = Math.max(50, Math.min(100, opacity));
                    activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit()
                            .putInt("icon_opacity_" + opacityWidgetId, clampedOpacity).apply();
                    LogHelper.appendAndLog(new StringBuilder("Saved icon opacity for widget "), opacityWidgetId, ": ",
                            clampedOpacity, "FolderSquare");

                    // Update widget
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                    // Options are read before the update so the provider can also be handed the
                    // widget's current size options; when the manager returns none, only onUpdate
                    // runs.
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    FolderSquare provider = new FolderSquare();
                    // The provider's update is called directly with this single id, so the widget
                    // is redrawn from the values saved above.
                    provider.onUpdate(activity, appWidgetManager, new int[]{activity.appWidgetId});
                    if (options != null) {
                        provider.onAppWidgetOptionsChanged(activity, appWidgetManager, activity.appWidgetId, options);
                    }

                    Intent resultIntent = new Intent();
                    // RESULT_OK together with the widget id tells the host that configuration
                    // succeeded.
                    resultIntent.putExtra("appWidgetId", activity.appWidgetId);
                    // This runs only after every preference has been applied and the widget
                    // updated, so the host places an already configured widget.
                    activity.setResult(Activity.RESULT_OK, resultIntent);

                    Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }

                break;
            case 3:
                // Show app selection dialog

                LayoutInflater inflater = activity.getLayoutInflater();
                View root = inflater.inflate(R.layout.dialog_app_selection, null);

                // Initialize dialog views
                activity.appList = (ListView) root.findViewById(R.id.app_list);
                activity.searchField = (EditText) root.findViewById(R.id.search_edit_text);
                activity.iconImage = (ImageView) root.findViewById(R.id.clear_search);
                activity.primaryButton = (MaterialButton) root.findViewById(R.id.check_all_button);
                activity.secondaryButton = (MaterialButton) root.findViewById(R.id.uncheck_all_button);

                // Load all installed apps
                PackageManager pm = activity.getPackageManager();
                // Only activities that show in the launcher are listed, one entry per matching
                // activity, so an app with two launcher activities appears twice.
                Intent mainIntent = (new Intent("android.intent.action.MAIN", null)).addCategory("android.intent.category.LAUNCHER");
                List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
                ArrayList entries = new ArrayList<>();

                for (ResolveInfo info : apps) {
                    String appName = info.loadLabel(pm).toString();
                    AppEntry5 entry = new AppEntry5();
                    entry.label = appName;
                    entry.resolveInfo = info;
                    entries.add(entry);
                }

                entries.sort(new NameComparator(3));
                // allApps holds the full sorted list, which the adapter and the search filter work
                // from.
                activity.allApps = entries;

                // Initialize adapter
                activity.appListAdapter = new AppListAdapter(activity, activity, activity.allApps);
                activity.appList.setAdapter(activity.appListAdapter);
                // The search, clear, uncheck-all and check-all controls get listeners for modes 4,
                // 0, 4 and 5 of the matching helpers and of this class.
                activity.appList.setOnItemClickListener(new ItemClickListener(activity, 3));

                // Search field listener
                activity.searchField.addTextChangedListener(new ModeTextWatcher(activity, 4));

                // Clear search button
                activity.iconImage.setOnClickListener(new AppSelectionClickListener2(activity, 0));

                // Uncheck all button
                activity.secondaryButton.setOnClickListener(new AppSelectionClickListener2(activity, 4));

                // Check all button
                activity.primaryButton.setOnClickListener(new AppSelectionClickListener2(activity, 5));

                // Build and show dialog
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                AlertParams params = builder.params;
                params.view = root;
                // The dismiss handler is set on the builder's params before create, so the built
                // dialog receives it.
                params.dismissListener = new DismissHandler(activity, 3);
                AppDialog dialog = builder.create();
                dialog.show();

                View doneButton = root.findViewById(R.id.dialog_done_button);
                // The layout may lack a done button; then the dialog closes only through its own
                // dismissal.
                if (doneButton != null) {
                    doneButton.setOnClickListener(new DialogDismissListener2(dialog, 5));
                }

                // Make dialog large - use percentage-based sizing
                Window window = dialog.getWindow();
                if (window != null) {
                    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                    int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Use 85% of screen height
                    int dialogHeight = (int) (displayMetrics.heightPixels * 0.85f);
                    window.setLayout(dialogWidth, dialogHeight);
                }
                break;
            case 4:
                activity.selectedPackages.clear();
                AppListAdapter adapter = activity.appListAdapter;
                // The adapter only exists once mode 3 has run, so it is refreshed only when
                // present; refreshSelection is called either way.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                activity.refreshSelection();
                Toast.makeText(activity, "All selections cleared", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Check all - but only up to 4 apps
                activity.selectedPackages.clear();
                // Takes the first positions the adapter currently reports, e.g. 10 listed apps
                // give 4 and 2 give 2.
                int limit = Math.min(4, activity.appListAdapter.getCount());

                for (int i = 0; i < limit; ++i) {
                    AppEntry5 item = (AppEntry5) activity.appListAdapter.getItem(i);
                    // Null items are skipped, so fewer than four packages can be selected, and the
                    // toast shows the real count.
                    if (item != null) {
                        activity.selectedPackages.add(item.resolveInfo.activityInfo.packageName);
                    }
                }

                AppListAdapter listAdapter = activity.appListAdapter;
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

                activity.refreshSelection();
                Toast.makeText(activity, activity.selectedPackages.size() + " apps selected", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
