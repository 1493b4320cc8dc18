package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Row of the bookmark editors (SelectionAdapter kind 1, layout item_bookmark). The fields are
 * filled by the adapter right after construction.
 */
public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public TextInputEditText nameEditText;
    public TextInputEditText urlEditText;
    public ImageView deleteButton;

    public BookmarkViewHolder(View view) {
        super(view);
    }
}
