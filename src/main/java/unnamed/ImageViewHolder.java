package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of the photo screens' image strip (item_image): the thumbnail in its card and the delete
 * button. The constructor only stores the item view; the adapter assigns the fields.
 */
public final class ImageViewHolder extends RecyclerView.ViewHolder {

    public CardView imageCardView;
    public ImageView imageView;
    public ImageView deleteButton;

    public ImageViewHolder(View item) {
        super(item);
    }
}
