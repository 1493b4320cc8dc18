package com.renroza.liquidglass.widgets.helper;

import com.google.gson.annotations.SerializedName;

/**
 * A wallpaper category of the wallpaper API, read with Gson: its id, name and image. Wallpapers
 * name their categories by id (Wallpaper.belongsToCategory); id 0 is the "All" entry, which
 * matches every wallpaper.
 */
public class Category {
    @SerializedName("id")
    private int categoryId;

    @SerializedName("name")
    private String categoryName;

    @SerializedName("image_url")
    private String categoryImage;

    public Category(int categoryId, String categoryName, String categoryImage) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    /** The entry that shows all wallpapers. */
    public static Category createAllCategory() {
        return new Category(0, "All", "");
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage == null ? "" : categoryImage;
    }
}
