package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * A row of the music app picker. The adapter assigns the views after construction.
 */
public final class MusicAppViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public ImageView icon;
    public MaterialTextView titleText;
    public MaterialTextView subtitleText;
    public ImageView badge;
    public View root;

    public MusicAppViewHolder(View itemView) {
        super(itemView);
    }
}
