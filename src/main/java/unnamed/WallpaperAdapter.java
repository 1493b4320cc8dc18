/*
 * RecyclerView adapter that shows the wallpapers in allWallpapers minus those in any excluded
 * category. Only refreshFiltered reads allWallpapers and excludedCategories: it rebuilds
 * filteredWallpapers and then notifies the view. Item count and binding read only the filtered
 * list, so changes to the other two collections stay invisible until refreshFiltered runs. Each
 * bound cell loads its thumbnail through Glide, centre-cropped, and gets a click handler tied to
 * its wallpaper.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.helper.Wallpaper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class WallpaperAdapter extends RecyclerView.Adapter {
    public final GlassWallpaperActivity activity;
    public final ArrayList allWallpapers = new ArrayList();
    public final ArrayList filteredWallpapers = new ArrayList();
    public final HashSet excludedCategories = new HashSet();

    public WallpaperAdapter(GlassWallpaperActivity glassWallpaperActivity) {
        this.activity = glassWallpaperActivity;
    }

    public final void refreshFiltered() {
        ArrayList filtered = this.filteredWallpapers;
        // The list is cleared in place rather than replaced, because the field is final and is the
        // list that getItemCount and onBindViewHolder read.
        filtered.clear();
        wallpapers: for (Object item : this.allWallpapers) {
            Wallpaper wallpaper = (Wallpaper) item;
            Iterator iterator = this.excludedCategories.iterator();
            while (iterator.hasNext()) {
                // skip wallpapers that belong to an excluded category
                if (wallpaper.belongsToCategory(((Integer) iterator.next()).intValue())) {
                    // For example, with categories {2, 5} excluded, a wallpaper in category 5
                    // skips to the next wallpaper through the labelled continue, while one in
                    // neither category gets added. An empty exclusion set keeps every wallpaper.
                    continue wallpapers;
                }
            }
            filtered.add(wallpaper);
        }
        // A full refresh is used because the filtered contents can change at any position.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.filteredWallpapers.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
        Wallpaper wallpaper = (Wallpaper) this.filteredWallpapers.get(pos);
        String thumbnailUrl = wallpaper.getThumbnailUrl();
        // Glide cancels any earlier request on the same ImageView, so a recycled cell does not end
        // up showing a stale thumbnail.
        Glide.with(templateViewHolder.imageView.getContext()).load(thumbnailUrl).transform(new CenterCrop()).into(templateViewHolder.imageView);
        // The listener is replaced on every bind, so a recycled cell always refers to the
        // wallpaper it currently shows.
        templateViewHolder.itemView.setOnClickListener(new ClickHandler3(this, wallpaper, 25));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        // The int argument is not used; every item inflates the same template layout, and
        // attachToRoot is false so that RecyclerView attaches the view itself.
        return new TemplateViewHolder(ViewInflater.inflate(parent, R.layout.item_glass_wallpaper_template, parent, false));
    }
}
