package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

/**
 * Button listener of the three-city world clock screens (WorldClockConfigActivity2R and
 * WorldClockConfigActivity3R). Action 2, 3 and 0 are the location buttons of fields 1, 2 and 3:
 * they set the screen's activeIndex to 1, 2 or 3 and ask for the device position (after the
 * permission prompt when it is not held yet). Action 1 is the save button: every field must hold
 * text; then one weather lookup per field is queued and each reports back through
 * WorldClockLocationCallback2, the last one saving.
 */
public final class WorldClock2RClickListener implements View.OnClickListener {
    public final Object activity;
    public final int action;

    public WorldClock2RClickListener(WorldClockConfigActivity2R activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    public WorldClock2RClickListener(WorldClockConfigActivity3R activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (action == 1) {
            save();
            return;
        }
        // 2 -> field 1, 3 -> field 2, anything else (0) -> field 3
        int index = action == 2 ? 1 : (action == 3 ? 2 : 3);
        if (activity instanceof WorldClockConfigActivity2R) {
            WorldClockConfigActivity2R a = (WorldClockConfigActivity2R) activity;
            a.activeIndex = index;
            a.ensureLocationPermission();
        } else {
            WorldClockConfigActivity3R a = (WorldClockConfigActivity3R) activity;
            a.activeIndex = index;
            a.checkLocationPermission();
        }
    }

    private void save() {
        EditText[] fields;
        ProgressBar[] bars;
        RequestQueue queue;
        if (activity instanceof WorldClockConfigActivity2R) {
            WorldClockConfigActivity2R a = (WorldClockConfigActivity2R) activity;
            fields = new EditText[]{a.location1Edit, a.location2Edit, a.location3Edit};
            bars = new ProgressBar[]{a.progressBar1, a.progressBar2, a.progressBar3};
            queue = a.requestQueue;
        } else {
            WorldClockConfigActivity3R a = (WorldClockConfigActivity3R) activity;
            fields = new EditText[]{a.location1Edit, a.location2Edit, a.location3Edit};
            bars = new ProgressBar[]{a.progressBar1, a.progressBar2, a.progressBar3};
            queue = a.requestQueue;
        }
        String[] texts = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            texts[i] = WidgetHelpers.getTrimmedText(fields[i]);
            if (texts[i].isEmpty()) {
                Toast.makeText(fields[i].getContext(), "Please select all locations", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A new round: no error yet, one pending lookup per field.
        if (activity instanceof WorldClockConfigActivity2R) {
            WorldClockConfigActivity2R a = (WorldClockConfigActivity2R) activity;
            a.anyError = false;
            a.pendingCount = texts.length;
        } else {
            WorldClockConfigActivity3R a = (WorldClockConfigActivity3R) activity;
            a.lookupFailed = false;
            a.pendingLookups = texts.length;
        }
        for (ProgressBar bar : bars) {
            bar.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < texts.length; i++) {
            WorldClockLocationCallback2 callback = new WorldClockLocationCallback2(i, activity);
            StringRequest request = WeatherProxy.stringRequest(fields[i].getContext(), 0,
                    WeatherProxy.weatherUrl(texts[i], 1, false), callback, callback);
            queue.add(request);
        }
    }
}
