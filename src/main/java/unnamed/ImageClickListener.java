package unnamed;

import android.view.View;

/**
 * Click listener of one image row. kind 0 is a tap on the thumbnail, any other kind a tap on the
 * delete button; both go to the screen that the adapter was built with.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final SelectionAdapter adapter;
    /** The row's position when it was bound. */
    public final int position;
    public final int kind;

    public ImageClickListener(SelectionAdapter adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The image adapter keeps its screen in source.
        ImageActionListener listener = (ImageActionListener) this.adapter.source;
        if (this.kind == 0) {
            listener.onItemClick(this.position);
        } else {
            listener.onItemRemoved(this.position);
        }
    }
}
