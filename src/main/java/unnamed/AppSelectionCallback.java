package unnamed;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog3;

import java.util.List;

/**
 * Toggles a tapped app in the "Add Social Media App" dialog's working selection and refreshes the
 * grid and its "n/max selected" line. kind names the screen: 1 PersonalizationActvityLarge,
 * 2 PersonlizationActivityOval (three apps at most), 3 PhotoActivityName2, 4 PhotoActivityName2R
 * (four apps at most).
 */
public final class AppSelectionCallback {
    public final Activity activity;
    public final List<String> selected;
    /** One slot holding the dialog's adapter, filled right after this callback is built. */
    public final SocialAppAdapter[] adapterRef;
    public final TextView countText;
    public final int kind;

    public AppSelectionCallback(Activity activity, List<String> selected, SocialAppAdapter[] adapterRef, TextView countText, int kind) {
        this.activity = activity;
        this.selected = selected;
        this.adapterRef = adapterRef;
        this.countText = countText;
        this.kind = kind;
    }

    /** The oval screen picks from the three-app catalogue. */
    public boolean usesThreeAppCatalog() {
        return kind == 2;
    }

    public void onAppToggled(String key) {
        int max = usesThreeAppCatalog() ? SocialAppCatalog3.MAX_SELECTION : SocialAppCatalog.MAX_SELECTION;
        if (selected.contains(key)) {
            selected.remove(key);
        } else if (selected.size() >= max) {
            Toast.makeText(activity, "You can select up to " + max + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(key);
        }
        if (adapterRef[0] != null) {
            adapterRef[0].notifyDataSetChanged();
        }
        countText.setText(selected.size() + "/" + max + " selected");
    }
}
