package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.WidgetCategory;
import com.renroza.liquidglass.widgets.helper.WidgetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget picker's list: category rows (icon, name, number of widgets) and widget rows
 * (preview, name, size). A tap goes to the listener (see ClickHandler3 kinds 22 and 23); without
 * a listener taps are ignored. selectedPosition marks the chosen row, -1 for none.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_WIDGET = 1;

    public List<Object> items = new ArrayList<>();
    public CategoryClickListener listener;
    public int selectedPosition = -1;

    static final class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView detail;

        RowHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.category_icon);
            title = itemView.findViewById(R.id.category_title);
            detail = itemView.findViewById(R.id.category_count);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof WidgetItem ? TYPE_WIDGET : TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_WIDGET ? R.layout.item_widget_row : R.layout.item_widget_category;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder row = (RowHolder) holder;
        Object item = items.get(position);
        if (item instanceof WidgetItem) {
            WidgetItem widget = (WidgetItem) item;
            row.icon.setImageResource(widget.getPreviewLayout());
            row.title.setText(widget.getName());
            row.detail.setText(widget.getSize());
            row.itemView.setOnClickListener(new ClickHandler3(this, widget, 23));
        } else {
            WidgetCategory category = (WidgetCategory) item;
            row.icon.setImageResource(category.getIconResource());
            row.title.setText(category.getName());
            int count = category.getWidgetCount();
            row.detail.setText(row.itemView.getResources().getQuantityString(R.plurals.widget_count, count, count));
            row.itemView.setOnClickListener(new ClickHandler3(this, category, 22));
        }
        row.itemView.setSelected(position == selectedPosition);
    }
}
