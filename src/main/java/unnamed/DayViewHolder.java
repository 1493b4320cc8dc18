/*
 * Holds one RecyclerView item view plus public slots for a title, card, icon and badge view; the
 * constructor only passes the item view up, leaving all four null.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class DayViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public MaterialCardView cardView;

    public ImageView iconView;
    public ImageView badgeView;

    public DayViewHolder(View itemView) {
        super(itemView);
    }
}
