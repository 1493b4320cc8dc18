/*
 * Builds one tab of a widget list. It shows the widgets supplied by the subclass's loadWidgets in
 * a two-column staggered grid, or a running shimmer placeholder when that list is empty. When the
 * host is WidgetListActivity, it takes the activity's category and widget name. If a loaded widget
 * carries that name, it posts a scroll to that widget after the list is set up.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetListActivity;
import com.renroza.liquidglass.widgets.helper.WidgetItem;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

public abstract class WidgetTabFragment extends Fragment {
    public WidgetPreviewAdapter adapter;
    public boolean showShimmer = true;
    public ShimmerFrameLayout shimmerContainer;
    public String tabKey;
    public String targetWidgetName;
    public RecyclerView widgetList;

    public abstract ArrayList loadWidgets();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widgets_tab, container, false);
        // In any other host, tabKey and targetWidgetName keep their previous values, which are
        // null on a fresh fragment.
        if (getActivity() instanceof WidgetListActivity) {
            WidgetListActivity activity = (WidgetListActivity) getActivity();
            this.tabKey = activity.category;
            this.targetWidgetName = activity.widgetName;
        }
        this.widgetList = (RecyclerView) view.findViewById(R.id.widgets_recycler);
        this.shimmerContainer = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_container);
        ArrayList widgets = loadWidgets();
        // loadWidgets must not return null. An empty list skips adapter creation, so adapter stays
        // null and no scroll is posted.
        if (widgets.isEmpty()) {
            this.widgetList.setVisibility(View.GONE);
            this.shimmerContainer.setVisibility(View.VISIBLE);
            this.shimmerContainer.startShimmer();
            return view;
        }
        this.adapter = new WidgetPreviewAdapter(getContext(), widgets);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.widgetList.setLayoutManager(staggeredGridLayoutManager);
        // setPadding takes raw pixels, so the 16 is not scaled for screen density.
        this.widgetList.setPadding(16, 16, 16, 16);
        this.widgetList.setAdapter(this.adapter);
        this.widgetList.addOnScrollListener(new WidgetScrollListener(this));
        this.widgetList.post(new WidgetTabTask(this, 0));
        if (this.targetWidgetName != null && !this.targetWidgetName.isEmpty()) {
            String targetName = this.targetWidgetName;
            if (this.adapter != null && targetName != null && !targetName.isEmpty()) {
                // Scans for the first item whose name equals the target and posts a single scroll
                // for it. With items A, B, B and target B, the index posted is 1. With no match,
                // nothing is posted.
                for (int i = 0; i < this.adapter.items.size(); i++) {
                    if (((WidgetItem) this.adapter.items.get(i)).getName().equals(targetName)) {
                        this.widgetList.post(new ScrollToWidgetTask(this, i, targetName, 0));
                        return view;
                    }
                }
            }
        }
        return view;
    }
}
