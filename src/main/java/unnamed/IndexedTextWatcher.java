package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;

/**
 * Text watcher of one slot of the four-city world-clock screens. Three or more characters start a
 * city search 500 ms after the last edit (UiUpdateRunnable kind 9 for WorldClockConfigActivity4,
 * kind 10 for WorldClockConfigActivity4R); shorter text closes and clears the slot's suggestions.
 * Edits made by the screen itself, while its suppress flag is up, are ignored.
 */
public final class IndexedTextWatcher implements TextWatcher {

    public final Object owner;
    public final int slot;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The search still waiting for the pause to end, or null. */
    public Runnable pending;

    public IndexedTextWatcher(WorldClockConfigActivity4 owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    public IndexedTextWatcher(WorldClockConfigActivity4R owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the edit that ends a 500 ms pause searches.
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean is4 = owner instanceof WorldClockConfigActivity4;
        boolean suppressed = is4
                ? ((WorldClockConfigActivity4) owner).suppressTextWatcher[slot]
                : ((WorldClockConfigActivity4R) owner).suppressTextChange[slot];
        if (suppressed) {
            return;
        }
        String query = editable.toString().trim();
        if (query.length() > 2) {
            pending = new UiUpdateRunnable(this, slot, query, is4 ? 9 : 10);
            handler.postDelayed(pending, 500L);
        } else if (is4) {
            WorldClockConfigActivity4 a = (WorldClockConfigActivity4) owner;
            a.suggestionsCards[slot].setVisibility(View.GONE);
            a.suggestionsItems[slot].clear();
            a.suggestionsAdapters[slot].notifyDataSetChanged();
        } else {
            WorldClockConfigActivity4R a = (WorldClockConfigActivity4R) owner;
            a.suggestionCards[slot].setVisibility(View.GONE);
            a.suggestionItems[slot].clear();
            a.adapters[slot].notifyDataSetChanged();
        }
    }
}
