package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

import java.util.List;

/**
 * The grids of the custom app launcher's config screens. kind 0 and 1 show emoji (String items)
 * for WidgetCustomAppConfigActivityRN and WidgetCustomAppConfigActivityResp; kind 2 shows the
 * drawn icons of CustomIconFragment (LabelIndexPair: name and drawable) and kind 3 those of
 * CustomIconFragment2 (NamedValue3). A tap selects the cell and goes to ItemClickListener, which
 * stores the pick in the config activity. host carries the owning fragment.
 */
public final class IconGridAdapter extends RecyclerView.Adapter<IconGridAdapter.CellHolder> {
    public final List<?> items;
    public final TargetHolder host;
    public final int kind;
    /** -1 until a cell is tapped. */
    public int selectedPosition = -1;

    public IconGridAdapter(List<?> items, TargetHolder host, int kind) {
        this.items = items;
        this.host = host;
        this.kind = kind;
    }

    public static final class CellHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView emoji;

        public CellHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cell_icon);
            emoji = itemView.findViewById(R.id.cell_emoji);
        }
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_icon_cell, parent, false);
        return new CellHolder(view);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof LabelIndexPair) {
            showIcon(holder, ((LabelIndexPair) item).index);
        } else if (item instanceof NamedValue3) {
            showIcon(holder, ((NamedValue3) item).value);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.emoji.setVisibility(View.VISIBLE);
            holder.emoji.setText((String) item);
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new ItemClickListener(this, position, item, clickKind()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static void showIcon(CellHolder holder, int drawableRes) {
        holder.emoji.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(drawableRes);
    }

    /** ItemClickListener's kind for this grid: 0/1 for the icon grids, 2/3 for the emoji grids. */
    private int clickKind() {
        switch (kind) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 0;
            default:
                return 1;
        }
    }
}
