package unnamed;

import android.database.Cursor;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * An adapter over a cursor (AndroidX's CursorAdapter): cursor is the data, dataValid whether it
 * can be read; the filter (an ItemFilter of type 17) queries a new cursor and changeCursor puts it
 * in place of the old one, which is closed.
 */
public abstract class SuggestionsSource extends BaseAdapter implements Filterable {
    public Cursor cursor;
    public boolean dataValid;
    public ItemFilter filter;

    /** Puts the cursor in place of the current one and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        if (newCursor != null) {
            dataValid = true;
            notifyDataSetChanged();
        } else {
            dataValid = false;
            notifyDataSetInvalidated();
        }
        if (old != null) {
            old.close();
        }
    }

    /** The text a row of the cursor stands for; by default the cursor's own description. */
    public CharSequence convertToString(Cursor row) {
        return row == null ? "" : row.toString();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
            filter.source = this;
        }
        return filter;
    }
}
