package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * A spinner's adapter as its dropdown list uses it (AppCompat's AppCompatSpinner.DropDownAdapter):
 * every row is the adapter's dropdown view, and all rows are enabled unless the adapter is also a
 * ListAdapter that says otherwise.
 */
public final class SpinnerDropDownAdapter implements ListAdapter, SpinnerAdapter {
    public final SpinnerAdapter adapter;
    public final ListAdapter listAdapter;

    public SpinnerDropDownAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        this.listAdapter = adapter instanceof ListAdapter ? (ListAdapter) adapter : null;
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter == null ? -1 : adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return adapter == null ? null : adapter.getDropDownView(position, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return adapter != null && adapter.hasStableIds();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return listAdapter == null || listAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return listAdapter == null || listAdapter.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }
}
