package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * A row of the music app picker (item_music_app). The adapter assigns the views after
 * construction.
 */
public final class MusicOvalViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public ImageView icon;
    public TextView title;
    public ImageView checkIcon;

    public MusicOvalViewHolder(View itemView) {
        super(itemView);
    }
}
