/*
 * RecyclerView row holder for title, subtitle, icon and glass preview views; the constructor
 * assigns none of them, so callers must set them before use.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.ui.GlassPreviewFrame;

final public class EventViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView, subtitleView;
    public ImageView iconView;
    public GlassPreviewFrame previewFrame;

    public EventViewHolder(View itemView) {
        super(itemView);
    }
}
