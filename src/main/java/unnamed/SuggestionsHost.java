package unnamed;

import android.widget.BaseAdapter;

/**
 * A suggestions list adapter that records whether its data is valid; DataSetObserverAdapter
 * (type 0) keeps the flag and the list in step with the data set.
 */
public abstract class SuggestionsHost extends BaseAdapter {
    public boolean dataValid;
}
