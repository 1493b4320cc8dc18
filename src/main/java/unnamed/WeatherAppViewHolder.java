package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * A row of the weather app picker. The adapter assigns the views after construction.
 */
public final class WeatherAppViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public ImageView iconView;
    public MaterialTextView titleView;
    public MaterialTextView subtitleView;
    public ImageView actionIcon;
    public View divider;

    public WeatherAppViewHolder(View itemView) {
        super(itemView);
    }
}
