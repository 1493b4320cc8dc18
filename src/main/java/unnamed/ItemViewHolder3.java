/*
 * Holds the views of one list row; the constructor sets none of them, so they stay null until the
 * creator assigns them.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class ItemViewHolder3 extends RecyclerView.ViewHolder {
    public ImageView actionIcon;
    public MaterialCardView card;
    public MaterialTextView subtitleText;
    public MaterialTextView titleText;
    public View divider;
    public ImageView icon;

    public ItemViewHolder3(View itemView) {
        super(itemView);
    }
}
