/*
 * Lets the user search the widget catalog across two tabs, Responsive and Square, hosted in one
 * ViewPager2. The query lives in the public query field. updateTabTitles turns it into per-tab
 * match counts from WidgetCatalog.search, and the text watcher and clear button are built with the
 * activity. On creation the input gets focus and a UI task is posted after 180 ms. Permission
 * results are sent to every non-null adapter in panels.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.SegmentedTabs;
import com.renroza.liquidglass.widgets.helper.WidgetCatalog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import unnamed.ActivityClickListener;
import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.ModeTextWatcher;
import unnamed.MultiFunctionAdapter;
import unnamed.MultiTypeAdapter;
import unnamed.UiActionTask;
import unnamed.WidgetPreviewAdapter;

public class WidgetSearchActivity extends BaseActivity {

    public EditText searchInput;
    public ImageView clearButton;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public String query = "";
    /**
     * Two slots, one per tab, in tab order; a slot can stay null, and onRequestPermissionsResult
     * skips null slots.
     */
    public final WidgetPreviewAdapter[] panels = new WidgetPreviewAdapter[2];

    public static final String[] CATEGORY_NAMES = {
            "Clock", "Battery", "Weather", "Music", "Photos", "Calendar", "Note"
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_search);

        searchInput = findViewById(R.id.search_input);
        clearButton = findViewById(R.id.clear_search);
        viewPager   = findViewById(R.id.view_pager);

        findViewById(R.id.back_btn).setOnClickListener(new ActivityClickListener(this, 0));

        viewPager.setAdapter(new MultiTypeAdapter(this, 7));
        // A limit of 1 keeps one page on each side alive, so with two tabs both pages stay
        // created.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, viewPager, new MultiFunctionAdapter(26)).attach();

        // Disable tab tooltips.
        SegmentedTabs.stripTooltips(tabLayout);

        searchInput.addTextChangedListener(new ModeTextWatcher(this, 17));

        clearButton.setOnClickListener(new ActivityClickListener(this, 1));

        // Set both tab titles up front.
        updateTabTitles();
        searchInput.requestFocus();
        // The task runs 180 ms after the focus request, on the input's message queue.
        searchInput.postDelayed(new UiActionTask(1, this), 180L);

    }

    /** Tab titles show per-category match counts when the query is non-empty, otherwise just
     *  the bare "Responsive" / "Square" labels. Counts are tinted green when >0, dim otherwise. */
    public final void updateTabTitles() {
        // The empty check uses the trimmed text, so a query of only spaces shows the bare labels.
        String q = query.trim();
        boolean searching = !q.isEmpty();
        String[] titles = {"Responsive", "Square"};
        for (int tab = 0; tab < 2; tab++) {
            TabLayout.Tab t = tabLayout.getTabAt(tab);
            // getTabAt returns null for a missing index, such as when the tab strip has fewer than
            // two tabs.
            if (t == null) continue;
            if (!searching) { t.setText(titles[tab]); continue; }
            // tab == 1 selects the Square results and tab 0 the Responsive ones.
            int count = WidgetCatalog.search(query, tab == 1).size();
            // For example, Square with 3 matches becomes "Square  3". The span runs from 6, the
            // title length, to 9, so the two spaces and the digits are coloured.
            SpannableString s = new SpannableString(titles[tab] + "  " + count);
            s.setSpan(
                    new ForegroundColorSpan(count > 0 ? 0xFF30D158 : 0x66FFFFFF),
                    titles[tab].length(),
                    s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.setText(s);
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (WidgetPreviewAdapter p : panels)
            if (p != null) p.onPermissionResult(grantResults, requestCode);
    }
}
