package com.renroza.liquidglass.widgets.helper;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * Helpers for tab strips built on {@link TabLayout}.
 */
public final class SegmentedTabs {

    private SegmentedTabs() {}

    /**
     * Suppress the long-press tooltip on every tab in {@code tabs}.
     *
     * <p>The tab views are the children of the layout's first child, the strip.
     */
    public static void stripTooltips(TabLayout tabs) {
        if (tabs == null || tabs.getChildCount() == 0) return;
        // This relies on the tab strip being the first child ViewGroup. Any other layout makes
        // this a silent no-op.
        View slidingTabIndicator = tabs.getChildAt(0);
        if (!(slidingTabIndicator instanceof ViewGroup)) return;
        ViewGroup strip = (ViewGroup) slidingTabIndicator;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tabView = strip.getChildAt(i);
            tabView.setTooltipText(null);
            // Without long-click, a long press on a tab does nothing.
            tabView.setLongClickable(false);
        }
    }
}
