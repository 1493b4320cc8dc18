package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * A row of the music app picker (MusicAppSelectActivity's list, and WidgetItemAdapter's mode 11
 * list of MusicWidgetConfigActivity). The adapter assigns the views after construction.
 */
public final class MusicAppViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public ImageView icon;
    public MaterialTextView titleText;
    public MaterialTextView subtitleText;
    public ImageView badge;
    public View root;
    public TextView title;
    public ImageView checkIcon;

    public MusicAppViewHolder(View itemView) {
        super(itemView);
    }
}
