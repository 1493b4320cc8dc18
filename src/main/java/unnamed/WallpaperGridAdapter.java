package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers tab's grid: each wallpaper's thumbnail and name. A tap selects it
 * (selectedPosition, -1 for none).
 */
public final class WallpaperGridAdapter extends RecyclerView.Adapter<WallpaperGridAdapter.Holder> {
    public List items = new ArrayList();
    public int selectedPosition = -1;

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.wallpaper_thumbnail);
            name = itemView.findViewById(R.id.wallpaper_name);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Wallpaper wallpaper = (Wallpaper) items.get(position);
        holder.name.setText(wallpaper.getName());
        String url = wallpaper.getThumbnailUrl() != null ? wallpaper.getThumbnailUrl() : wallpaper.getImageUrl();
        Glide.with(holder.thumbnail).load(url).into(holder.thumbnail);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (current == RecyclerView.NO_POSITION) return;
            int previous = selectedPosition;
            selectedPosition = current;
            if (previous != -1) notifyItemChanged(previous);
            notifyItemChanged(current);
        });
    }
}
