/*
 * Handles item clicks for the configuration screens' lists. onClick moves a single selected row in
 * a RecyclerView adapter and then pushes the chosen value to the owning activity. For a background
 * pick it instead saves the choice in SharedPreferences and starts a widget update on a worker
 * thread. onItemClick toggles an app package in a capped selection set, maps a chosen label to a
 * package or query, or copies a location suggestion into the input field. The constructor used
 * decides which fields are set: the adapter constructors leave target null, and the target
 * constructor leaves adapter and data null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity2;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivity;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.renroza.liquidglass.widgets.helper.Shape;

import java.util.Iterator;
import com.google.android.material.snackbar.Snackbar;

/**
 * One click handler serves several lists. kind selects the branch, and the adapter and data casts
 * in that branch must match it. Kinds 0 to 3 expect an IconGridAdapter (the custom app launcher's
 * icon and emoji grids), kind 4 a ShapeAdapter (the photo screen's shapes), and any other kind is
 * handled as a widget background pick.
 * As a list-item listener (onItemClick) it routes a list click to one of twelve screens by kind.
 * The target must be the activity type that kind names, or the cast throws ClassCastException.
 */
public final class ItemClickListener implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Branch selector read by both click methods. Its numbers mean different screens in onClick
     * and in onItemClick.
     */
    public final int kind;
    public final RecyclerView.Adapter adapter;
    /**
     * The row this listener was bound to, which becomes the selected row on click; it is -1 when
     * the listener is built for onItemClick.
     */
    public final int position;
    /**
     * The row's item, cast per branch to LabelIndexPair, NamedValue3, String, Shape or
     * ThemeViewHolder.
     */
    public final Object data;
    public final BaseActivity target;

    /**
     * Used for the icon grids and the shape list; kind picks the onClick branch and target stays
     * null.
     */
    public ItemClickListener(RecyclerView.Adapter adapter, int position, Object item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
        this.data = item;
        this.target = null;
    }

    /**
     * Fixes kind at 5, which onClick sends to its default branch as a background pick.
     */
    public ItemClickListener(WidgetItemAdapter adapter, ThemeViewHolder item, int position) {
        this.kind = 5;
        this.adapter = adapter;
        this.data = item;
        this.position = position;
        this.target = null;
    }

    /**
     * For onItemClick: the list screen and the kind of click; the other fields stay empty.
     */
    public ItemClickListener(BaseActivity target, int kind) {
        this.kind = kind;
        this.target = target;
        this.adapter = null;
        this.position = -1;
        this.data = null;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                LabelIndexPair item = (LabelIndexPair) this.data;
                // The old position is read before it is overwritten so both rows can be notified:
                // the old row drops its highlight and the new row shows it. For example, moving
                // from 3 to 7 rebinds only rows 3 and 7.
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                // adapter.host.target must be a CustomIconFragment here or the cast throws. The
                // activity is updated only when the fragment sits in
                // WidgetCustomAppConfigActivityRN. If getActivity returns null, instanceof is
                // false and only the highlight changes.
                Fragment cf = (CustomIconFragment) adapter.host.target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityRN) {
                    WidgetCustomAppConfigActivityRN a = (WidgetCustomAppConfigActivityRN) cf.getActivity();
                    // Cases 0 and 1 tag the value "custom" and cases 2 and 3 tag it "emoji", so
                    // emojiKey shows which grid emojiValue came from.
                    a.emojiValue = item.label;
                    a.emojiKey = "custom";
                }
                break;
            }
            case 1: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                NamedValue3 item = (NamedValue3) this.data;
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                // Same flow as case 0, but the host is a CustomIconFragment2, the activity is
                // WidgetCustomAppConfigActivityResp, and the value is the NamedValue3's name.
                Fragment cf = (CustomIconFragment2) adapter.host.target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityResp) {
                    WidgetCustomAppConfigActivityResp a = (WidgetCustomAppConfigActivityResp) cf.getActivity();
                    a.emojiValue = item.name;
                    a.emojiKey = "custom";
                }
                break;
            }
            case 2: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                String emoji = (String) this.data;
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                // Preset emoji grid: the data is the emoji string itself, and the host must be a
                // PresetIconFragment.
                Fragment cf = (PresetIconFragment) adapter.host.target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityRN) {
                    WidgetCustomAppConfigActivityRN a = (WidgetCustomAppConfigActivityRN) cf.getActivity();
                    a.emojiValue = emoji;
                    a.emojiKey = "emoji";
                }
                break;
            }
            case 3: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                String emoji = (String) this.data;
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                // Preset grid paired with the Resp activity, mirroring case 1.
                Fragment cf = (PresetIconFragment2) adapter.host.target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityResp) {
                    WidgetCustomAppConfigActivityResp a = (WidgetCustomAppConfigActivityResp) cf.getActivity();
                    a.emojiValue = emoji;
                    a.emojiKey = "emoji";
                }
                break;
            }
            case 4: {
                ShapeAdapter adapter = (ShapeAdapter) this.adapter;
                Shape shapeType = (Shape) this.data;
                int oldPosition = adapter.selectedPosition;
                // Unlike the icon grids, a tap on the shape that is already selected does nothing,
                // so the radius is not recomputed for a repeat tap.
                if (oldPosition != this.position) {
                    adapter.selectedPosition = this.position;
                    adapter.notifyItemChanged(oldPosition);
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    PhotoActivityCircle a = adapter.activity;
                    // Stores the shape's id, not its list position, and passes the same id to
                    // updateShapeRadius.
                    a.selectedShapeIndex = shapeType.id;
                    a.updateShapeRadius(shapeType.id);
                }
                break;
            }
            default: {
                // Reached for kind 5 from the ThemeViewHolder constructor and for any other kind
                // not matched above.
                WidgetItemAdapter adapter = (WidgetItemAdapter) this.adapter;
                ThemeViewHolder holder = (ThemeViewHolder) this.data;
                // adapter.host must be a WidgetConfigActivity or this cast throws.
                WidgetConfigActivity a = (WidgetConfigActivity) adapter.host;
                // While flag is set, a click is dropped before any animation, highlight or save
                // happens.
                if (a.flag) {
                    Log.d("WidgetConfigActivity",
                            "Widget update in progress, ignoring click");
                    break;
                }
                // Visual feedback comes before the save: the row animates, the highlight moves
                // from the old savedBackground to this row, and the row performs haptic feedback.
                Animation anim = AnimationUtils.loadAnimation(a, R.anim.selected_item_animation);
                holder.itemView.startAnimation(anim);
                int oldPosition = a.savedBackground;
                a.savedBackground = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(a.savedBackground);
                holder.itemView.performHapticFeedback(1);
                int backgroundIndex = a.savedBackground;
                // flag is checked again after the UI changes and just before it is set below.
                if (a.flag) {
                    Log.d("WidgetConfigActivity",
                            "Widget update already in progress, skipping");
                    break;
                }
                // flag is set before the save, so a second click during the update hits the checks
                // above. This method clears it only in the catch below.
                a.flag = true;
                try {
                    SharedPreferences prefs = a.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
                    // The key joins the provider class and widget id: provider "X" and widget 12
                    // give "X_background_12", so each widget instance keeps its own background
                    // index.
                    String prefKey = a.providerClassName + "_background_" + a.widgetId;
                    // apply() updates the in-memory preferences at once and writes to disk
                    // asynchronously.
                    prefs.edit().putInt(prefKey, backgroundIndex).apply();
                    Log.d("WidgetConfigActivity", "Saved background index: " +
                            backgroundIndex + " for widget: " + prefKey);
                    // -2 is Snackbar.LENGTH_INDEFINITE, so the message stays until dismissed. The
                    // snackbar is handed to the worker thread along with the activity.
                    Snackbar toast = Snackbar.make(
                            a.findViewById(R.id.background_recycler_view),
                            "Updating widget...", -2);
                    toast.show();
                    // The update runs on a new thread, so the click handler returns at once.
                    new Thread(new WidgetUpdateTask4(a, toast, 0)).start();
                } catch (Exception e) {
                    Log.e("WidgetConfigActivity",
                            "Error in updateWidgetBackground", e);
                    a.flag = false;
                    Snackbar.make(a.findViewById(R.id.background_recycler_view),
                            "Error updating widget. Please try again.", -1).show();
                }
                break;
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // kind decides which activity type target is cast to. Kinds 0 to 5 are app pickers capped
        // at 8, 9, 8, 4, 4 and 5 apps. Kinds 6 to 8 are name pickers, 9 and 10 are query pickers,
        // and 11 and anything else are world-clock suggestion lists.
        switch (kind) {
            case 5: {
                AppSelectionActivityVertical activity = (AppSelectionActivityVertical) target;
                // getItem may return null, in which case the tap does nothing.
                AppEntry7 item = (AppEntry7) activity.appAdapter.getItem(position);
                if (item != null) {
                    String packageName = item.resolveInfo.activityInfo.packageName;
                    // A tap toggles the package: a selected one is removed, and an unselected one
                    // is added only while fewer than 5 are chosen. With 5 already chosen, a sixth
                    // tap shows the toast and changes nothing.
                    if (activity.selectedApps.contains(packageName)) {
                        activity.selectedApps.remove(packageName);
                    } else if (activity.selectedApps.size() < 5) {
                        activity.selectedApps.add(packageName);
                    } else {
                        Toast.makeText(activity, "Maximum 5 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                    // Both refreshes run after every non-null tap, including one where the cap
                    // blocked the add.
                    activity.appAdapter.notifyDataSetChanged();
                    activity.refreshSelectedApps();
                }
                break;
            }
            case 4: {
                // Same toggle as case 5 for AppSelectionActivitySquareR, capped at 4.
                AppSelectionActivitySquareR activity = (AppSelectionActivitySquareR) target;
                AppEntry6 item = (AppEntry6) activity.appAdapter.getItem(position);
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
                // Also capped at 4, but this activity keeps its set in selectedPackages, uses
                // appListAdapter and refreshes through refreshSelection.
                AppSelectionActivitySquare activity = (AppSelectionActivitySquare) target;
                AppEntry5 item = (AppEntry5) activity.appListAdapter.getItem(position);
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
                // Same toggle as case 3 for AppSelectionActivityR, with a cap of 8.
                AppSelectionActivityR activity = (AppSelectionActivityR) target;
                AppEntry4 item = (AppEntry4) activity.appListAdapter.getItem(position);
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
                // Cap of 9; this activity refreshes through updateSelectionUI.
                AppSelectionActivityLargeR activity = (AppSelectionActivityLargeR) target;
                AppEntry2 item = (AppEntry2) activity.appAdapter.getItem(position);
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
                    activity.updateSelectionUI();
                }
                break;
            }
            case 0: {
                // Same toggle as case 1 for AppSelectionActivity, with a cap of 8.
                AppSelectionActivity activity = (AppSelectionActivity) target;
                AppEntry item = (AppEntry) activity.appAdapter.getItem(position);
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
                    activity.updateSelectionUI();
                }
                break;
            }
            case 6: {
                PersonalizeNameWithAppActivity activity = (PersonalizeNameWithAppActivity) target;
                int washHandsPrefs = PersonalizeNameWithAppActivity.UNSET_VALUE;
                // The label comes from the AdapterView, so the parent's items must be Strings or
                // this cast throws.
                String selectedName = (String) parent.getItemAtPosition(position);
                // Row 0 sets selectedPackage to "" and returns without searching appEntries.
                if (position == 0) {
                    activity.selectedPackage = "";
                    return;
                }
                // Linear search by display name: the first entry whose appName equals the label
                // wins, so two apps sharing a name resolve to the one listed first. With no match,
                // selectedPackage keeps its previous value.
                Iterator it = activity.appEntries.iterator();
                while (it.hasNext()) {
                    NameAppEntry entry = (NameAppEntry) it.next();
                    if (entry.appName.equals(selectedName)) {
                        activity.selectedPackage = entry.packageName;
                        return;
                    }
                }
                break;
            }
            case 7: {
                // Same name-to-package lookup for PersonalizeNameWithAppActivity2, including the
                // row-0 case.
                PersonalizeNameWithAppActivity2 activity = (PersonalizeNameWithAppActivity2) target;
                int washHandsPrefs = PersonalizeNameWithAppActivity2.UNSET_VALUE;
                String selectedName = (String) parent.getItemAtPosition(position);
                if (position == 0) {
                    activity.selectedPackage = "";
                    return;
                }
                Iterator it = activity.appEntries.iterator();
                while (it.hasNext()) {
                    NameAppEntry entry = (NameAppEntry) it.next();
                    if (entry.appName.equals(selectedName)) {
                        activity.selectedPackage = entry.packageName;
                        return;
                    }
                }
                break;
            }
            case 8: {
                // Same lookup again for PersonalizeNameWithAppActivityR.
                PersonalizeNameWithAppActivityR activity = (PersonalizeNameWithAppActivityR) target;
                int washHandsPrefs = PersonalizeNameWithAppActivityR.UNSET_VALUE;
                String selectedName = (String) parent.getItemAtPosition(position);
                if (position == 0) {
                    activity.selectedPackage = "";
                    return;
                }
                Iterator it = activity.appEntries.iterator();
                while (it.hasNext()) {
                    NameAppEntry entry = (NameAppEntry) it.next();
                    if (entry.appName.equals(selectedName)) {
                        activity.selectedPackage = entry.packageName;
                        return;
                    }
                }
                break;
            }
            case 9: {
                WidgetCustomAppConfigActivityRN activity = (WidgetCustomAppConfigActivityRN) target;
                int washHandsPrefs = WidgetCustomAppConfigActivityRN.DEFAULT_RESULT;
                // Unlike cases 6 to 8, row 0 gets no special handling. The label is matched
                // against each KeyValuePair key in installedApps, the first match's value becomes
                // query, and with no match query is unchanged.
                String selectedAppQuery = (String) parent.getItemAtPosition(position);
                Iterator it = activity.installedApps.iterator();
                while (it.hasNext()) {
                    KeyValuePair pair = (KeyValuePair) it.next();
                    if (pair.key.equals(selectedAppQuery)) {
                        activity.query = pair.value;
                        // This break leaves only the while loop; the break after the loop ends the
                        // case.
                        break;
                    }
                }
                break;
            }
            case 10: {
                WidgetCustomAppConfigActivityResp activity = (WidgetCustomAppConfigActivityResp) target;
                int washHandsPrefs = WidgetCustomAppConfigActivityResp.DEFAULT_RESULT;
                // Same lookup with StringPair: first is matched and second is stored.
                String selectedAppQuery = (String) parent.getItemAtPosition(position);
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
                // position indexes the activity's suggestions list, so that list must still line
                // up with the adapter's rows.
                String selectedSuggestion = activity.suggestions.get(position);
                // setText runs between suppressTextChange = true and false, so any code that reads
                // the flag during setText sees it set.
                activity.suppressTextChange = true;
                activity.locationInput.setText(selectedSuggestion);
                activity.suppressTextChange = false;
                activity.suggestionCard.setVisibility(View.GONE);
                // The list is emptied before the adapter is notified, so the adapter rebinds
                // against the cleared data under the hidden card.
                activity.suggestions.clear();
                activity.suggestionAdapter.notifyDataSetChanged();
                break;
            }
            default: {
                // Any kind not matched above, such as 12, lands here and requires target to be a
                // WorldClockConfigActivity6.
                WorldClockConfigActivity6 activity = (WorldClockConfigActivity6) target;
                String selectedSuggestion = activity.suggestions.get(position);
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
