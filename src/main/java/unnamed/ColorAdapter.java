package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;

/**
 * The colour screen's preset grid for one section: each cell shows the icon colour on the shape
 * colour, and the selected cell is ringed. A tap goes to ActionClickListener type 2 with the cell's
 * position.
 */
public final class ColorAdapter extends RecyclerView.Adapter<PaletteItemHolder> {
    public final ArrayList items;
    /** Carries the colour screen (target) and the section (payload). */
    public final MultiCallback multiCallback;
    /** -1 when no preset of this section is selected. */
    public int selectedPosition = -1;

    public ColorAdapter(ArrayList items, MultiCallback multiCallback) {
        this.items = items;
        this.multiCallback = multiCallback;
    }

    /** Restores the selected preset, e.g. after the section was switched away and back. */
    public final void selectCategory(int position) {
        setSelectedPosition(position);
    }

    public final void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0 && previous < items.size()) notifyItemChanged(previous);
        if (position >= 0 && position < items.size()) notifyItemChanged(position);
    }

    @Override
    public PaletteItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_preset, parent, false);
        return new PaletteItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(PaletteItemHolder holder, int position) {
        ColorPreset preset = (ColorPreset) items.get(position);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(preset.bgColor);
        holder.shape.setBackground(shape);
        holder.icon.setColorFilter(preset.iconColor);
        holder.selectedRing.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new ActionClickListener(position, 2, holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
