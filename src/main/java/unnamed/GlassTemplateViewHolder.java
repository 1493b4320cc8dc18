package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

/** A cell of the glass screen's template grid: the rendered swatch, the name and a short blurb. */
public final class GlassTemplateViewHolder extends RecyclerView.ViewHolder {
    public final ImageView previewImage;
    public final TextView nameText;
    public final TextView blurbText;

    public GlassTemplateViewHolder(View itemView) {
        super(itemView);
        previewImage = itemView.findViewById(R.id.template_preview);
        nameText = itemView.findViewById(R.id.template_name);
        blurbText = itemView.findViewById(R.id.template_blurb);
    }
}
