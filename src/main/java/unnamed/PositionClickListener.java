package unnamed;

import android.view.View;

/**
 * Click on a SelectionAdapter row button that acts on the row's position. Kind 0 is the delete
 * button of a bookmark row: the screen removes the bookmark at that position.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final int position;
    public final int kind;
    public final SelectionAdapter adapter;

    public PositionClickListener(int position, int kind, SelectionAdapter adapter) {
        this.position = position;
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 exists.
        if (position < 0 || position >= adapter.items.size()) {
            return;
        }
        if (adapter.source instanceof BookmarkCallback) {
            ((BookmarkCallback) adapter.source).removeBookmark(position);
        } else {
            ((BookmarkItemListener) adapter.source).onItemRemoved(position);
        }
    }
}
