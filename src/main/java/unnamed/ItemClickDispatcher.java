package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity2;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;

import java.util.List;

/**
 * List-item click listener shared by several screens; kind picks the screen and what a tap on a
 * row does. Kinds 0 to 5 are the folder app pickers: the tapped app is ticked or unticked. Kinds 6 to 8 are the name-with-app screens: the tapped app becomes the widget's app.
 * Kinds 9 and 10 are the custom app launcher's config screens: the tapped app becomes the query.
 * Kinds 11 and 12 are the one-city world-clock screens: the tapped suggestion fills the
 * location field and the suggestion list closes.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

    public final Object target;
    public final int kind;

    public ItemClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                AppSelectionActivity activity = (AppSelectionActivity) target;
                AppEntry entry = (AppEntry) parent.getItemAtPosition(position);
                toggleApp(activity, activity.selectedPackages, entry.resolveInfo.activityInfo.packageName, 8, activity.appAdapter);
                activity.updateSelectionUI();
                break;
            }
            case 1: {
                AppSelectionActivityLargeR activity = (AppSelectionActivityLargeR) target;
                AppEntry2 entry = (AppEntry2) parent.getItemAtPosition(position);
                toggleApp(activity, activity.selectedPackages, entry.resolveInfo.activityInfo.packageName, 9, activity.appAdapter);
                activity.updateSelectionUI();
                break;
            }
            case 2: {
                AppSelectionActivityR activity = (AppSelectionActivityR) target;
                AppEntry4 entry = (AppEntry4) parent.getItemAtPosition(position);
                toggleApp(activity, activity.selectedPackages, entry.resolveInfo.activityInfo.packageName, 8, activity.appListAdapter);
                activity.refreshSelection();
                break;
            }
            case 3: {
                AppSelectionActivitySquare activity = (AppSelectionActivitySquare) target;
                AppEntry5 entry = (AppEntry5) parent.getItemAtPosition(position);
                toggleApp(activity, activity.selectedPackages, entry.resolveInfo.activityInfo.packageName, 4, activity.appListAdapter);
                activity.refreshSelection();
                break;
            }
            case 4: {
                AppSelectionActivitySquareR activity = (AppSelectionActivitySquareR) target;
                AppEntry6 entry = (AppEntry6) parent.getItemAtPosition(position);
                toggleApp(activity, activity.selectedApps, entry.resolveInfo.activityInfo.packageName, 4, activity.appAdapter);
                activity.refreshSelectedApps();
                break;
            }
            case 5: {
                AppSelectionActivityVertical activity = (AppSelectionActivityVertical) target;
                AppEntry7 entry = (AppEntry7) parent.getItemAtPosition(position);
                toggleApp(activity, activity.selectedApps, entry.resolveInfo.activityInfo.packageName, 5, activity.appAdapter);
                activity.refreshSelectedApps();
                break;
            }
            case 6: {
                PersonalizeNameWithAppActivity activity = (PersonalizeNameWithAppActivity) target;
                activity.selectedPackage = packageOf(parent, position, activity.appEntries);
                break;
            }
            case 7: {
                PersonalizeNameWithAppActivity2 activity = (PersonalizeNameWithAppActivity2) target;
                activity.selectedPackage = packageOf(parent, position, activity.appEntries);
                break;
            }
            case 8: {
                PersonalizeNameWithAppActivityR activity = (PersonalizeNameWithAppActivityR) target;
                activity.selectedPackage = packageOf(parent, position, activity.appEntries);
                break;
            }
            case 9: {
                // The custom app launcher's app picker: the tapped label selects the first listed
                // app with that label; an unknown label leaves the query as it was.
                WidgetCustomAppConfigActivityRN activity = (WidgetCustomAppConfigActivityRN) target;
                String selectedLabel = (String) parent.getItemAtPosition(position);
                for (KeyValuePair pair : activity.installedApps) {
                    if (pair.key.equals(selectedLabel)) {
                        activity.query = pair.value;
                        break;
                    }
                }
                break;
            }
            case 10: {
                // Same as kind 9 for the Resp screen, matching on first and taking second.
                WidgetCustomAppConfigActivityResp activity = (WidgetCustomAppConfigActivityResp) target;
                String selectedLabel = (String) parent.getItemAtPosition(position);
                for (StringPair pair : activity.installedApps) {
                    if (pair.first.equals(selectedLabel)) {
                        activity.query = pair.second;
                        break;
                    }
                }
                break;
            }
            case 11: {
                WorldClockConfigActivity5 activity = (WorldClockConfigActivity5) target;
                String selected = activity.suggestions.get(position);
                // The flag is raised only around setText, so the watcher skips this change.
                activity.suppressTextChange = true;
                activity.locationInput.setText(selected);
                activity.suppressTextChange = false;
                activity.suggestionCard.setVisibility(View.GONE);
                activity.suggestions.clear();
                activity.suggestionAdapter.notifyDataSetChanged();
                break;
            }
            case 12: {
                WorldClockConfigActivity6 activity = (WorldClockConfigActivity6) target;
                String selected = activity.suggestions.get(position);
                activity.suppressTextChange = true;
                activity.locationInput.setText(selected);
                activity.suppressTextChange = false;
                activity.suggestionCard.setVisibility(View.GONE);
                activity.suggestions.clear();
                activity.suggestionAdapter.notifyDataSetChanged();
                break;
            }
            default:
                throw new IllegalArgumentException("ItemClickDispatcher kind " + kind + " has no action");
        }
    }

    /**
     * Kinds 0 to 5, the folder app pickers: a tapped app that is selected is removed, any other
     * is added unless max apps are already selected (then a toast says so). The list's ticks
     * follow the selection.
     */
    private static void toggleApp(Context context, List<String> selected, String packageName, int max,
                                  BaseAdapter adapter) {
        if (selected.contains(packageName)) {
            selected.remove(packageName);
        } else if (selected.size() >= max) {
            Toast.makeText(context, "You can select up to " + max + " apps", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(packageName);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Kinds 6 to 8, the name-with-app screens: the tapped label is looked up among the listed apps
     * (the list may be filtered, so the label is used rather than the position). "No App Selected"
     * or an unknown label gives "", meaning no app.
     */
    private static String packageOf(AdapterView<?> parent, int position, java.util.List<NameAppEntry> entries) {
        Object label = parent.getItemAtPosition(position);
        for (NameAppEntry entry : entries) {
            if (entry.appName.equals(label)) {
                return entry.packageName;
            }
        }
        return "";
    }
}
