package unnamed;

import android.view.View;

/**
 * Saves a bookmark row when one of its fields (0 name, 1 URL) loses focus and the row's text
 * differs from the item. A row with an empty name or URL is refused: the fields go back to the
 * item's values.
 */
public final class BookmarkFocusListener implements View.OnFocusChangeListener {
    public final int field;
    public final SelectionAdapter adapter;
    public final BookmarkViewHolder holder;
    public final BookmarkItem item;
    public final int position;

    public BookmarkFocusListener(SelectionAdapter adapter, BookmarkViewHolder holder, BookmarkItem item, int position, int field) {
        this.field = field;
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        String name = holder.nameEditText.getText() == null ? "" : holder.nameEditText.getText().toString().trim();
        String url = holder.urlEditText.getText() == null ? "" : holder.urlEditText.getText().toString().trim();
        if (name.equals(item.name) && url.equals(item.url)) {
            return;
        }
        if (name.isEmpty() || url.isEmpty()) {
            holder.nameEditText.setText(item.name);
            holder.urlEditText.setText(item.url);
            return;
        }
        if (adapter.source instanceof BookmarkCallback) {
            ((BookmarkCallback) adapter.source).editBookmark(position, name, url);
        } else {
            ((BookmarkItemListener) adapter.source).onItemEdited(position, name, url);
        }
    }
}
