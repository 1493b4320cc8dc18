/*
 * RecyclerView view holder for one card; its four view fields start null and must be assigned by
 * the code that builds it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class CardViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public MaterialCardView cardView;
    public ImageView badgeView;

    public CardViewHolder(View itemView) {
        super(itemView);
    }
}
