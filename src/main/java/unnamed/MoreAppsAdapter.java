package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;

/**
 * The more-apps list: each section's title followed by its apps (icon, name, description). A tap
 * on an app opens its link. selectedPosition marks a chosen row, -1 for none.
 */
public final class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_APP = 1;

    public Context context;
    public ArrayList<AppSection> sections = new ArrayList<>();
    public int selectedPosition = -1;

    static final class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;

        RowHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.more_app_icon);
            name = itemView.findViewById(R.id.more_app_name);
            description = itemView.findViewById(R.id.more_app_description);
        }
    }

    /** The section title (a String) or the app at a flat position. */
    private Object itemAt(int position) {
        int index = position;
        for (AppSection section : sections) {
            if (index == 0) return section.title;
            index--;
            if (index < section.apps.size()) return section.apps.get(index);
            index -= section.apps.size();
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (AppSection section : sections) {
            count += 1 + section.apps.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position) instanceof AppsResponse.App ? TYPE_APP : TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_APP ? R.layout.item_more_app : R.layout.item_more_app_section;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder row = (RowHolder) holder;
        Object item = itemAt(position);
        if (!(item instanceof AppsResponse.App)) {
            row.name.setText((String) item);
            return;
        }
        AppsResponse.App app = (AppsResponse.App) item;
        row.name.setText(app.getName());
        row.description.setText(app.getDescription());
        if (app.getIcon() != null) {
            Glide.with(row.icon).load(app.getIcon()).into(row.icon);
        } else {
            row.icon.setImageResource(R.drawable.main_ic_info);
        }
        row.itemView.setSelected(position == selectedPosition);
        row.itemView.setOnClickListener(v -> {
            if (app.getLink() == null) return;
            try {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
            } catch (ActivityNotFoundException ignored) {
                // Nothing on the device opens the link.
            }
        });
    }
}
