package unnamed;

import android.view.View;
import android.widget.AdapterView;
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

import java.util.Iterator;

/**
 * Routes a list click to one of twelve screens by kind. The target must be the activity type that
 * kind names, or the cast throws ClassCastException.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Kinds 0–5 toggle app selections, 6–8 pick a name entry, 9–10 pick an app query, and 11 or
     * any other value fills a location field.
     */
    public final int kind;
    public final BaseActivity target;

    public ItemClickListener(BaseActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Any kind outside 0–11 falls through to default and is treated as a
        // WorldClockConfigActivity6.
        switch (kind) {
            case 5: {
                AppSelectionActivityVertical activity = (AppSelectionActivityVertical) target;
                AppInfoItemVertical item = (AppInfoItemVertical) activity.appAdapter.getItem(position);
                // With a null item nothing changes and no refresh runs.
                if (item != null) {
                    String packageName = item.resolveInfo.activityInfo.packageName;
                    // Checked before the cap so that a selected app can always be deselected, even
                    // at the limit.
                    if (activity.selectedApps.contains(packageName)) {
                        activity.selectedApps.remove(packageName);
                    } else if (activity.selectedApps.size() < 5) {
                        activity.selectedApps.add(packageName);
                    } else {
                        // The cap is reached here. The check size < 5 allows at most five, so a
                        // sixth tap is refused with a toast.
                        Toast.makeText(activity, "Maximum 5 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                    // Runs on every path, including the refused one, so the list and the selected
                    // set redraw together.
                    activity.appAdapter.notifyDataSetChanged();
                    activity.refreshSelectedApps();
                }
                break;
            }
            // Same toggle as kind 5 with a cap of 4. Kinds 3, 2, 1 and 0 repeat it with caps 4, 8,
            // 9 and 8 and their own field names.
            case 4: {
                AppSelectionActivitySquareR activity = (AppSelectionActivitySquareR) target;
                AppInfoItemSquareR item = (AppInfoItemSquareR) activity.appAdapter.getItem(position);
                if (item != null) {
                    String packageName = item.resolveInfo.activityInfo.packageName;
                    if (activity.selectedApps.contains(packageName)) {
                        activity.selectedApps.remove(packageName);
                    } else if (activity.selectedApps.size() < 4) {
                        activity.selectedApps.add(packageName);
                    } else {
                        Toast.makeText(activity, "Maximum 4 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                    activity.appAdapter.notifyDataSetChanged();
                    activity.refreshSelectedApps();
                }
                break;
            }
            case 3: {
                AppSelectionActivitySquare activity = (AppSelectionActivitySquare) target;
                AppInfoItemSquare item = (AppInfoItemSquare) activity.appListAdapter.getItem(position);
                if (item != null) {
                    String packageName = item.resolveInfo.activityInfo.packageName;
                    if (activity.selectedPackages.contains(packageName)) {
                        activity.selectedPackages.remove(packageName);
                    } else if (activity.selectedPackages.size() < 4) {
                        activity.selectedPackages.add(packageName);
                    } else {
                        Toast.makeText(activity, "Maximum 4 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                    activity.appListAdapter.notifyDataSetChanged();
                    activity.refreshSelection();
                }
                break;
            }
            case 2: {
                AppSelectionActivityR activity = (AppSelectionActivityR) target;
                AppInfoItemR item = (AppInfoItemR) activity.appListAdapter.getItem(position);
                if (item != null) {
                    String packageName = item.resolveInfo.activityInfo.packageName;
                    if (activity.selectedPackages.contains(packageName)) {
                        activity.selectedPackages.remove(packageName);
                    } else if (activity.selectedPackages.size() < 8) {
                        activity.selectedPackages.add(packageName);
                    } else {
                        Toast.makeText(activity, "Maximum 8 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                    activity.appListAdapter.notifyDataSetChanged();
                    activity.refreshSelection();
                }
                break;
            }
            case 1: {
                AppSelectionActivityLargeR activity = (AppSelectionActivityLargeR) target;
                AppInfoItemLargeR item = (AppInfoItemLargeR) activity.appAdapter.getItem(position);
                if (item != null) {
                    String packageName = item.resolveInfo.activityInfo.packageName;
                    if (activity.selectedPackages.contains(packageName)) {
                        activity.selectedPackages.remove(packageName);
                    } else if (activity.selectedPackages.size() < 9) {
                        activity.selectedPackages.add(packageName);
                    } else {
                        Toast.makeText(activity, "Maximum 9 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                    activity.appAdapter.notifyDataSetChanged();
                    activity.refreshSelectedIcons();
                }
                break;
            }
            case 0: {
                AppSelectionActivity activity = (AppSelectionActivity) target;
                AppInfoItem item = (AppInfoItem) activity.appAdapter.getItem(position);
                if (item != null) {
                    String packageName = item.resolveInfo.activityInfo.packageName;
                    if (activity.selectedPackages.contains(packageName)) {
                        activity.selectedPackages.remove(packageName);
                    } else if (activity.selectedPackages.size() < 8) {
                        activity.selectedPackages.add(packageName);
                    } else {
                        Toast.makeText(activity, "Maximum 8 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                    activity.appAdapter.notifyDataSetChanged();
                    activity.refreshSelectedIcons();
                }
                break;
            }
            case 6: {
                PersonalizeNameWithAppActivity activity = (PersonalizeNameWithAppActivity) target;
                int washHandsPrefs = PersonalizeNameWithAppActivity.DEFAULT_RESULT;
                String selectedName = (String) parent.getItemAtPosition(position);
                // Position 0 clears the choice to an empty string and skips the lookup. It is
                // matched by position, not by label.
                if (position == 0) {
                    activity.selectedValue = "";
                    return;
                }
                // The first entry whose label equals the clicked text wins. With no match,
                // selectedValue keeps its previous value.
                Iterator it = activity.entries.iterator();
                while (it.hasNext()) {
                    NameAppEntry entry = (NameAppEntry) it.next();
                    if (entry.label.equals(selectedName)) {
                        activity.selectedValue = entry.value;
                        return;
                    }
                }
                break;
            }
            // Kinds 7 and 8 repeat kind 6 with their own activity and entry types.
            case 7: {
                PersonalizeNameWithAppActivity2 activity = (PersonalizeNameWithAppActivity2) target;
                int washHandsPrefs = PersonalizeNameWithAppActivity2.DEFAULT_RESULT;
                String selectedName = (String) parent.getItemAtPosition(position);
                if (position == 0) {
                    activity.selectedValue = "";
                    return;
                }
                Iterator it = activity.entries.iterator();
                while (it.hasNext()) {
                    NameAppEntry2 entry = (NameAppEntry2) it.next();
                    if (entry.label.equals(selectedName)) {
                        activity.selectedValue = entry.value;
                        return;
                    }
                }
                break;
            }
            case 8: {
                PersonalizeNameWithAppActivityR activity = (PersonalizeNameWithAppActivityR) target;
                int washHandsPrefs = PersonalizeNameWithAppActivityR.DEFAULT_RESULT;
                String selectedName = (String) parent.getItemAtPosition(position);
                if (position == 0) {
                    activity.selectedValue = "";
                    return;
                }
                Iterator it = activity.entries.iterator();
                while (it.hasNext()) {
                    NameAppEntryR entry = (NameAppEntryR) it.next();
                    if (entry.label.equals(selectedName)) {
                        activity.selectedValue = entry.value;
                        return;
                    }
                }
                break;
            }
            case 9: {
                WidgetCustomAppConfigActivityRN activity = (WidgetCustomAppConfigActivityRN) target;
                int washHandsPrefs = WidgetCustomAppConfigActivityRN.DEFAULT_RESULT;
                String selectedAppQuery = (String) parent.getItemAtPosition(position);
                // The first pair whose key matches sets query. With no match, query keeps its
                // previous value. The inner break only leaves the loop.
                Iterator it = activity.installedApps.iterator();
                while (it.hasNext()) {
                    KeyValuePair pair = (KeyValuePair) it.next();
                    if (pair.key.equals(selectedAppQuery)) {
                        activity.query = pair.value;
                        break;
                    }
                }
                break;
            }
            case 10: {
                WidgetCustomAppConfigActivityResp activity = (WidgetCustomAppConfigActivityResp) target;
                int washHandsPrefs = WidgetCustomAppConfigActivityResp.DEFAULT_RESULT;
                String selectedAppQuery = (String) parent.getItemAtPosition(position);
                // Same as kind 9, matching on first and taking second.
                Iterator it = activity.installedApps.iterator();
                while (it.hasNext()) {
                    StringPair pair = (StringPair) it.next();
                    if (pair.first.equals(selectedAppQuery)) {
                        activity.query = pair.second;
                        break;
                    }
                }
                break;
            }
            case 11: {
                WorldClockConfigActivity5 activity = (WorldClockConfigActivity5) target;
                // Must be read before the clear below. Position indexes suggestions, which must
                // still match the rows shown.
                String selectedSuggestion = (String) activity.suggestions.get(position);
                // suppressTextChange is true only while setText runs and is set back to false
                // right after.
                activity.suppressTextChange = true;
                activity.locationInput.setText(selectedSuggestion);
                activity.suppressTextChange = false;
                activity.suggestionCard.setVisibility(View.GONE);
                // Cleared first and then notified, so the adapter stops showing the old rows.
                activity.suggestions.clear();
                activity.suggestionAdapter.notifyDataSetChanged();
                break;
            }
            default: {
                WorldClockConfigActivity6 activity = (WorldClockConfigActivity6) target;
                // Same steps as kind 11.
                String selectedSuggestion = (String) activity.suggestions.get(position);
                activity.suppressTextChange = true;
                activity.locationInput.setText(selectedSuggestion);
                activity.suppressTextChange = false;
                activity.suggestionCard.setVisibility(View.GONE);
                activity.suggestions.clear();
                activity.suggestionAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
