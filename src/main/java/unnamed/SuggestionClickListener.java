package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;

/**
 * Suggestion click of the four-city world-clock screens: kind 0 is WorldClockConfigActivity4, any
 * other kind WorldClockConfigActivity4R. The tapped suggestion fills the slot's field without
 * starting a new search, and the slot's list closes.
 */
public final class SuggestionClickListener implements AdapterView.OnItemClickListener {

    public final Object activity;
    public final int slot;
    public final int kind;

    public SuggestionClickListener(Object activity, int slot, int kind) {
        this.activity = activity;
        this.slot = slot;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int i = slot;
        if (kind == 0) {
            WorldClockConfigActivity4 a = (WorldClockConfigActivity4) activity;
            String selected = a.suggestionsItems[i].get(position);
            a.suppressTextWatcher[i] = true;
            a.editTexts[i].setText(selected);
            a.suppressTextWatcher[i] = false;
            a.suggestionsCards[i].setVisibility(View.GONE);
            a.suggestionsItems[i].clear();
            a.suggestionsAdapters[i].notifyDataSetChanged();
        } else {
            WorldClockConfigActivity4R a = (WorldClockConfigActivity4R) activity;
            String selected = a.suggestionItems[i].get(position);
            a.suppressTextChange[i] = true;
            a.editTexts[i].setText(selected);
            a.suppressTextChange[i] = false;
            a.suggestionCards[i].setVisibility(View.GONE);
            a.suggestionItems[i].clear();
            a.adapters[i].notifyDataSetChanged();
        }
    }
}
