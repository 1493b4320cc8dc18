package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog3;

import java.util.List;

/**
 * The app grid of the "Add Social Media App" dialog of the personalization and photo-name screens:
 * every app of the social catalogue (the three-app catalogue for the oval screen) with its icon and
 * name; the apps in the selection are ticked. A tap goes to the callback, which toggles the app.
 */
public final class SocialAppAdapter extends RecyclerView.Adapter<SocialAppAdapter.Holder> {
    /** The dialog's working copy of the selected app keys, read on every bind. */
    public final List<String> selected;
    public final AppSelectionCallback callback;

    public SocialAppAdapter(List<String> selected, AppSelectionCallback callback) {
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
        return callback.usesThreeAppCatalog() ? SocialAppCatalog3.size() : SocialAppCatalog.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_combo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String key;
        if (callback.usesThreeAppCatalog()) {
            SocialAppCatalog3.SocialApp app = SocialAppCatalog3.getAt(position);
            key = app.key;
            holder.icon.setImageResource(app.iconRes);
            holder.label.setText(app.label);
        } else {
            SocialAppCatalog.SocialApp app = SocialAppCatalog.getAt(position);
            key = app.key;
            holder.icon.setImageResource(app.iconRes);
            holder.label.setText(app.label);
        }
        boolean isSelected = selected.contains(key);
        holder.check.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(isSelected);
        holder.icon.setAlpha(isSelected ? 1f : 0.55f);
        holder.itemView.setOnClickListener(v -> callback.onAppToggled(key));
    }
}
