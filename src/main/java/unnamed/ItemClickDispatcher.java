package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity2;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivityR;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;

/**
 * List-item click listener shared by several screens; kind picks the screen and what a tap on a
 * row does. Kinds 6 to 8 are the name-with-app screens: the tapped app becomes the widget's app.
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
