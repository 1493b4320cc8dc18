/*
 * RecyclerView holder for a card-style list row with title, subtitle, thumbnail and badge views.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public MaterialTextView titleText;
    public MaterialTextView subtitleText;
    public ImageView thumbnail;
    public android.view.View root;
    public android.widget.ImageView badge;

    /**
     * Only passes itemView to the base class. The view fields stay null until the code creating
     * the holder assigns them, so binding must come after that.
     */
    public ItemViewHolder2(View itemView) {
        super(itemView);
    }
}
