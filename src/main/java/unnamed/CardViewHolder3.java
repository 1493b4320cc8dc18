/*
 * RecyclerView holder for a card row with public slots for the card, title, subtitle, icon,
 * thumbnail and root view. The constructor only hands the item view to RecyclerView.ViewHolder, so
 * every slot stays null until other code assigns it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class CardViewHolder3 extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public MaterialTextView titleView;
    public MaterialTextView subtitleView;
    public ImageView icon;
    public ImageView thumbnailView;
    public View rootView;

    public CardViewHolder3(@NonNull View itemView) {
        super(itemView);
    }
}
