/*
 * RecyclerView holder for a theme item with a preview image and two cards; the constructor binds
 * none of them, so the fields stay null until assigned elsewhere.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class ThemeViewHolder extends RecyclerView.ViewHolder {
    public ImageView preview;
    public MaterialCardView card;
    public MaterialCardView selectedCard;

    public ThemeViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
