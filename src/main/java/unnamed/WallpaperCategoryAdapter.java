package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.Category;

import java.util.List;

/**
 * The wallpapers tab's category strip: each wallpaper category's image and name, the selected one
 * ringed and the others dimmed. selectedPosition starts at 0, the "All" entry, as
 * WallpaperViewModel.selected does. A tap goes to ViewClickDispatcher kind 6 (set up by
 * CategoryViewHolder), which selects the category and shows its wallpapers in the listener's tab.
 */
public final class WallpaperCategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
    public final CategoryList categoryList = new CategoryList();
    public final CategoryListener listener;
    public int selectedPosition = 0;

    public WallpaperCategoryAdapter(WallpapersFragmentState fragment) {
        this.listener = new CategoryListener(fragment);
    }

    /** Shows the repository's categories ("All" is already first); "All" is selected again. */
    public void setCategories(List<Category> categories) {
        categoryList.items.clear();
        if (categories != null) {
            categoryList.items.addAll(categories);
        }
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categoryList.items.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_category, parent, false);
        return new CategoryViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category category = (Category) categoryList.items.get(position);
        holder.categoryName.setText(category.getCategoryName());
        // "All" has no image; its tile keeps the plain background.
        if (category.getCategoryImage().isEmpty()) {
            Glide.with(holder.categoryImage).clear(holder.categoryImage);
        } else {
            Glide.with(holder.categoryImage).load(category.getCategoryImage()).centerCrop().into(holder.categoryImage);
        }
        boolean selected = position == selectedPosition;
        holder.selectionIndicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.scrim.setVisibility(selected ? View.GONE : View.VISIBLE);
    }
}
