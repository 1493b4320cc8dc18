/*
 * Recycler view holder for a card row; the constructor only passes the item view up, leaving the
 * card, icon, text and divider fields null until they are assigned.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class ItemViewHolder5 extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public ImageView iconView;
    public ImageView actionIcon;
    public MaterialTextView titleView;
    public MaterialTextView subtitleView;
    public View divider;

    public ItemViewHolder5(View itemView) {
        super(itemView);
    }
}
