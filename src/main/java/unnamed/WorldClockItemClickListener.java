package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;

import java.util.ArrayList;

/**
 * Kind 0 serves the first location's suggestions and any other kind the second.
 */
public final class WorldClockItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final WorldClockConfigActivity activity;

    public WorldClockItemClickListener(WorldClockConfigActivity worldClockConfigActivity, int kind) {
        this.kind = kind;
        this.activity = worldClockConfigActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int currentKind = this.kind;
        WorldClockConfigActivity activity = this.activity;
        switch (currentKind) {
            case 0:
                ArrayList items = activity.suggestions1Items;
                // The selection is read before the list is cleared further down.
                String selected = (String) items.get(position);
                // The flag is raised only around setText, so this programmatic change can be told
                // apart from typing.
                activity.ignoreText1 = true;
                activity.location1Edit.setText(selected);
                activity.ignoreText1 = false;
                // 8 is View.GONE. The list is cleared and the adapter notified, so the hidden card
                // keeps no old items.
                activity.suggestions1Card.setVisibility(8);
                items.clear();
                activity.suggestionAdapter1.notifyDataSetChanged();
                break;
            default:
                ArrayList items2 = activity.suggestions2Items;
                String selected2 = (String) items2.get(position);
                activity.ignoreText2 = true;
                activity.location2Edit.setText(selected2);
                activity.ignoreText2 = false;
                activity.suggestions2Card.setVisibility(8);
                items2.clear();
                activity.suggestionAdapter2.notifyDataSetChanged();
                break;
        }
    }
}
