package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;

/**
 * Suggestion click of WorldClockConfigActivity3R. The screen numbers its slots 1, 2 and 0 (the
 * third): the tapped suggestion fills that field without starting a new search, and its list
 * closes.
 */
public final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {

    public final WorldClockConfigActivity3R activity;
    public final int slot;

    public SuggestionItemClickListener(WorldClockConfigActivity3R activity, int slot) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorldClockConfigActivity3R a = activity;
        switch (slot) {
            case 1: {
                String selected = a.suggestions1Items.get(position);
                a.suppressWatcher1 = true;
                a.location1Edit.setText(selected);
                a.suppressWatcher1 = false;
                a.suggestions1Card.setVisibility(View.GONE);
                a.suggestions1Items.clear();
                a.suggestions1Adapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                String selected = a.suggestions2Items.get(position);
                a.suppressWatcher2 = true;
                a.location2Edit.setText(selected);
                a.suppressWatcher2 = false;
                a.suggestions2Card.setVisibility(View.GONE);
                a.suggestions2Items.clear();
                a.suggestions2Adapter.notifyDataSetChanged();
                break;
            }
            default: {
                String selected = a.suggestions3Items.get(position);
                a.suppressWatcher3 = true;
                a.location3Edit.setText(selected);
                a.suppressWatcher3 = false;
                a.suggestions3Card.setVisibility(View.GONE);
                a.suggestions3Items.clear();
                a.suggestions3Adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
