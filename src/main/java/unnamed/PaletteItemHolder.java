package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/** A cell of the colour preset grid. */
public final class PaletteItemHolder extends RecyclerView.ViewHolder {
    /** The adapter the cell belongs to. */
    public final ColorAdapter holder;
    public final View shape;
    public final ImageView icon;
    public final View selectedRing;

    public PaletteItemHolder(View itemView, ColorAdapter holder) {
        super(itemView);
        this.holder = holder;
        this.shape = itemView.findViewById(com.renroza.liquidglass.widgets.R.id.preset_shape);
        this.icon = itemView.findViewById(com.renroza.liquidglass.widgets.R.id.preset_icon);
        this.selectedRing = itemView.findViewById(com.renroza.liquidglass.widgets.R.id.preset_selected);
    }
}
