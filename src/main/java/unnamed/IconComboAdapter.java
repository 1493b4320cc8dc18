package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;

import java.util.List;

/**
 * The app grid of the icon-combo picker screens: every app of one family with its icon and label.
 * Apps whose key is in the selection show as selected. A tap goes to the callback (through
 * ClickHandler3 kind 26), which toggles the app in the same selection list and refreshes this
 * adapter.
 */
public final class IconComboAdapter extends RecyclerView.Adapter<IconComboAdapter.Holder> {

    public final IconComboCatalog.Family family;
    /** The screen's own selection list, read on every bind. */
    public final List<String> selected;
    public final BinderResultCallback callback;

    public IconComboAdapter(IconComboCatalog.Family family, List<String> selected, BinderResultCallback callback) {
        this.family = family;
        this.selected = selected;
        this.callback = callback;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.combo_app_icon);
            label = itemView.findViewById(R.id.combo_app_label);
            check = itemView.findViewById(R.id.combo_app_check);
        }
    }

    @Override
    public int getItemCount() {
        return family.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_combo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        IconComboCatalog.ComboApp app = family.getAll()[position];
        boolean isSelected = selected.contains(app.key);
        holder.icon.setImageResource(app.iconRes);
        holder.label.setText(app.label);
        holder.check.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(isSelected);
        // Unselected apps are dimmed so the chosen ones stand out.
        holder.icon.setAlpha(isSelected ? 1f : 0.55f);
        holder.itemView.setOnClickListener(new ClickHandler3(this, app, 26));
    }
}
