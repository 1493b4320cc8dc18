package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;

/**
 * Suggestion click of WorldClockConfigActivity2R: slot 0, 1 or 2 (any other value is slot 2). The
 * tapped suggestion fills that field without starting a new search, and its list closes.
 */
public final class WorldClock2RItemClickListener implements AdapterView.OnItemClickListener {

    public final WorldClockConfigActivity2R activity;
    public final int slot;

    public WorldClock2RItemClickListener(WorldClockConfigActivity2R activity, int slot) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorldClockConfigActivity2R a = activity;
        switch (slot) {
            case 0: {
                String selected = (String) a.suggestions1Items.get(position);
                a.ignoreText1 = true;
                a.location1Edit.setText(selected);
                a.ignoreText1 = false;
                a.suggestions1Card.setVisibility(View.GONE);
                a.suggestions1Items.clear();
                a.suggestionAdapter1.notifyDataSetChanged();
                break;
            }
            case 1: {
                String selected = (String) a.suggestions2Items.get(position);
                a.ignoreText2 = true;
                a.location2Edit.setText(selected);
                a.ignoreText2 = false;
                a.suggestions2Card.setVisibility(View.GONE);
                a.suggestions2Items.clear();
                a.suggestionAdapter2.notifyDataSetChanged();
                break;
            }
            default: {
                String selected = (String) a.suggestions3Items.get(position);
                a.ignoreText3 = true;
                a.location3Edit.setText(selected);
                a.ignoreText3 = false;
                a.suggestions3Card.setVisibility(View.GONE);
                a.suggestions3Items.clear();
                a.suggestionAdapter3.notifyDataSetChanged();
                break;
            }
        }
    }
}
