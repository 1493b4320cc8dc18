package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;

import java.util.ArrayList;

/**
 * The glass screen's colour strip: "All", then one swatch per colour family of the templates, in
 * template order. A tap filters the template grid to that family (ClickHandler3 kind 1); the
 * family shown is ringed.
 */
public final class ColourAdapter extends RecyclerView.Adapter<ColourAdapter.Holder> {
    public final BlurConfigActivity activity;
    /** Family names; the first entry, null, stands for all templates. */
    public final ArrayList<String> families = new ArrayList<>();
    /** The swatch colour of each family, in the same order. */
    public final ArrayList<Integer> colours = new ArrayList<>();

    public ColourAdapter(BlurConfigActivity activity) {
        this.activity = activity;
        families.add(null);
        colours.add(Color.WHITE);
        for (Object item : activity.glassTemplates) {
            GlassTemplate template = (GlassTemplate) item;
            if (template.family == null || families.contains(template.family)) continue;
            families.add(template.family);
            colours.add(template.tintRgb != 0 ? template.tintRgb
                    : Color.HSVToColor(new float[]{template.tintHue, 1f, 1f}));
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_glass_colour, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String family = families.get(position);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(colours.get(position));
        boolean selected = family == null ? activity.familyFilter == null : family.equals(activity.familyFilter);
        // The selected family gets a white ring.
        dot.setStroke(selected ? Math.round(activity.dpToPx(2f)) : 0, Color.WHITE);
        holder.swatch.setBackground(dot);
        holder.name.setText(family == null ? "All" : family);
        holder.itemView.setOnClickListener(new ClickHandler3(this, family, 1));
    }

    @Override
    public int getItemCount() {
        return families.size();
    }

    /** One swatch of the strip. */
    public static final class Holder extends RecyclerView.ViewHolder {
        public final View swatch;
        public final TextView name;

        public Holder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.colour_swatch);
            name = itemView.findViewById(R.id.colour_name);
        }
    }
}
