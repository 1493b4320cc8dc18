package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;

/**
 * The glass screen's tabs: each of the first tabs shows its own group of controls and hides the
 * others. The last tab ("Size") opens the widget size screen and goes back to the tab shown
 * before.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final BlurConfigActivity activity;
    public final TabLayout tabs;
    public final View[] groups;
    private int shown;

    public TabSelectionListener(BlurConfigActivity activity, TabLayout tabs, View[] groups) {
        this.activity = activity;
        this.tabs = tabs;
        this.groups = groups;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position >= groups.length) {
            activity.startActivity(new Intent(activity, WidgetSizeControlActivity.class));
            TabLayout.Tab previous = tabs.getTabAt(shown);
            if (previous != null) previous.select();
            return;
        }
        shown = position;
        for (int i = 0; i < groups.length; i++) {
            groups[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        // The rows changed, so the sheet is relaid out and the swatches drawn if now shown.
        tabs.post(new BlurConfigRefreshTask(activity, 0));
        activity.requestRedraw();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
