package unnamed;

import android.content.Context;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

import java.util.Comparator;

/**
 * Two orders. Kind 4 sorts hue bins (Integer indices) by their count in {@code counts}, emptiest
 * first. The configure screen's order sorts neighbour entries {widget id, provider index}: widgets
 * whose saved home page is the page shown now come first, then widgets never captured, then the
 * rest; ties go by widget id.
 */
public final class CandidateComparator implements Comparator<Object> {
    public final int kind;
    public final int[] counts;
    public final WidgetConfigureActivity activity;
    public final Context context;

    public CandidateComparator(int kind, int[] counts) {
        this.kind = kind;
        this.counts = counts;
        this.activity = null;
        this.context = null;
    }

    public CandidateComparator(WidgetConfigureActivity activity, Context context) {
        this.kind = 0;
        this.counts = null;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final int compare(Object a, Object b) {
        if (kind == 4) {
            return Integer.compare(counts[(Integer) a], counts[(Integer) b]);
        }
        int idA = ((int[]) a)[0];
        int idB = ((int[]) b)[0];
        int byRank = Integer.compare(rank(idA), rank(idB));
        return byRank != 0 ? byRank : Integer.compare(idA, idB);
    }

    /** 0: home page is the current page, 1: no saved rect yet, 2: anything else. */
    private int rank(int widgetId) {
        int page = WidgetPlacementTracker.currentPage;
        if (page >= 0 && WidgetPlacementTracker.getWidgetScroll(widgetId, context) == page) return 0;
        if (WidgetConfigureActivity.getSavedX(widgetId, context) < 0) return 1;
        return 2;
    }
}
