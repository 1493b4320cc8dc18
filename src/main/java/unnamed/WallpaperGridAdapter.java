package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers tab's grid: each wallpaper's thumbnail and name. A tap opens the wallpaper's
 * detail screen (ClickDispatcher kind 13). selectedPosition marks a chosen item, -1 for none.
 */
public final class WallpaperGridAdapter extends RecyclerView.Adapter<ItemViewHolder4> {
    public List items = new ArrayList();
    public int selectedPosition = -1;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder4 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
        ItemViewHolder4 holder = new ItemViewHolder4(itemView);
        holder.icon = itemView.findViewById(R.id.wallpaper_thumbnail);
        holder.label = itemView.findViewById(R.id.wallpaper_name);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder4 holder, int position) {
        Wallpaper wallpaper = (Wallpaper) items.get(position);
        holder.label.setText(wallpaper.getName());
        String url = wallpaper.getThumbnailUrl() != null ? wallpaper.getThumbnailUrl() : wallpaper.getImageUrl();
        Glide.with(holder.icon).load(url).into(holder.icon);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new ClickDispatcher(13, holder, wallpaper));
    }
}
