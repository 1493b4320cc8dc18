/*
 * Each constructor stores one of two activity types in the shared activity field, and onItemClick
 * tells them apart with instanceof. It then reads that screen's list, text field, flag, card and
 * adapter for the chosen location. The private close helper finishes the job for both screens.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.google.android.material.card.MaterialCardView;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;

import java.util.ArrayList;

/**
 * Suggestion click of the two-city world clock screens (WorldClockConfigActivity and
 * WorldClockConfigActivityR). Kind 0 serves the first location's suggestions and any other kind
 * the second. The tapped suggestion fills the field without starting a new search (the field's
 * "set from code" flag is raised around setText), and the list is cleared and closed.
 */
public final class WorldClockItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object activity;

    public WorldClockItemClickListener(WorldClockConfigActivity worldClockConfigActivity, int kind) {
        this.kind = kind;
        this.activity = worldClockConfigActivity;
    }

    public WorldClockItemClickListener(WorldClockConfigActivityR worldClockConfigActivityR, int kind) {
        this.kind = kind;
        this.activity = worldClockConfigActivityR;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        boolean first = this.kind == 0;
        if (activity instanceof WorldClockConfigActivity) {
            WorldClockConfigActivity a = (WorldClockConfigActivity) activity;
            ArrayList items = first ? a.suggestions1Items : a.suggestions2Items;
            // The position is used as an index into the activity's own list, so that list must
            // hold the same entries in the same order as the adapter shows.
            String selected = (String) items.get(position);
            if (first) {
                // setText notifies the field's TextWatchers before it returns, so the flag only
                // needs to be up for this one call and is lowered right after so that later typing
                // is handled again.
                a.ignoreText1 = true;
                a.location1Edit.setText(selected);
                a.ignoreText1 = false;
            } else {
                a.ignoreText2 = true;
                a.location2Edit.setText(selected);
                a.ignoreText2 = false;
            }
            // The card, list and adapter are chosen for the same location as the field just set.
            close(first ? a.suggestions1Card : a.suggestions2Card, items,
                    first ? a.suggestionAdapter1 : a.suggestionAdapter2);
        } else {
            WorldClockConfigActivityR a = (WorldClockConfigActivityR) activity;
            ArrayList items = first ? a.suggestions1 : a.suggestions2;
            String selected = (String) items.get(position);
            if (first) {
                a.updatingLocation1 = true;
                a.location1EditText.setText(selected);
                a.updatingLocation1 = false;
            } else {
                a.updatingLocation2 = true;
                a.location2EditText.setText(selected);
                a.updatingLocation2 = false;
            }
            close(first ? a.suggestions1Card : a.suggestions2Card, items,
                    first ? a.suggestions1Adapter : a.suggestions2Adapter);
        }
    }

    private static void close(MaterialCardView card, ArrayList items, ArrayAdapter adapter) {
        card.setVisibility(View.GONE);
        // The list is emptied before the adapter is notified, so the notification reflects the
        // emptied list.
        items.clear();
        adapter.notifyDataSetChanged();
    }
}
