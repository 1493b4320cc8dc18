/*
 * Looks up the five views of one category row once, when the holder is created. It then sets one
 * click listener on the glass overlay, only if the layout has one, and another on the whole row.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.ui.GlassRing;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holds the views of one category item shown by WallpaperCategoryAdapter.
 */
public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public final ShapeableImageView categoryImage;
    public final TextView categoryName;
    public final GlassRing selectionIndicator; // selection ring indicator
    public final View scrim;
    public final View glassView;
    public final WallpaperCategoryAdapter adapter;

    public CategoryViewHolder(WallpaperCategoryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        categoryImage = itemView.findViewById(R.id.category_image);
        categoryName = itemView.findViewById(R.id.category_name);
        selectionIndicator = itemView.findViewById(R.id.selection_indicator);
        scrim = itemView.findViewById(R.id.category_scrim);
        glassView = itemView.findViewById(R.id.category_glass);


        // findViewById gives null when the row layout has no category_glass view, and then only
        // the row-level listener is set.
        if (glassView != null) {
            glassView.setOnClickListener(new ViewClickDispatcher(5, itemView));
        }

        itemView.setOnClickListener(new ViewClickDispatcher(6, this));
    }
}
