/*
 * RecyclerView holder for a swatch card. The constructor only passes the item view up, so card,
 * image, title and thumbnail stay null until assigned.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class SwatchViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public ImageView image;
    public TextView title;
    public ImageView thumbnail;

    public SwatchViewHolder(View itemView) {
        super(itemView);
    }
}
