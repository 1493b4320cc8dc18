package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renroza.liquidglass.widgets.R;

/**
 * One page of the widget search: the results grid, the no-results panel (title and message) and
 * the hint with category chips shown while the query is empty.
 */
public final class SearchPageViewHolder extends RecyclerView.ViewHolder {
    public final RecyclerView resultsList;
    public final View noResultsView;
    public final TextView titleText;
    public final TextView messageText;
    public final View hintView;
    public final ViewGroup chipContainer;

    public SearchPageViewHolder(View itemView) {
        super(itemView);
        resultsList = itemView.findViewById(R.id.search_results);
        resultsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        noResultsView = itemView.findViewById(R.id.search_empty);
        titleText = itemView.findViewById(R.id.search_empty_title);
        messageText = itemView.findViewById(R.id.search_empty_message);
        hintView = itemView.findViewById(R.id.search_hint);
        chipContainer = itemView.findViewById(R.id.search_chips);
    }
}
