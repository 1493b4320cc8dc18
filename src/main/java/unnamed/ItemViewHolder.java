/*
 * Holds one list row's views for a RecyclerView adapter. The constructor does not set the four
 * public view fields, so they stay null until the caller assigns them.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public ImageView icon;
    public TextView title;
    public ImageView checkIcon;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
