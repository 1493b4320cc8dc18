package unnamed;

import android.view.View;

/**
 * A child's edges as RecyclerView's bounds check sees them (its ViewBoundsCheck.Callback,
 * vertical): the decorated top less the top margin, and the decorated bottom plus the bottom
 * margin.
 */
public interface InsetProvider {
    int getTopInset(View view);

    int getBottomEdge(View view);
}
