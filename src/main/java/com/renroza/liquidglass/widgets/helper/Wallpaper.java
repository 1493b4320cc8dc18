/*
 * Holds one wallpaper entry from the feed. Gson fills the fields, reading the snake_case JSON keys
 * named in the annotations, and belongsToCategory decides whether the entry is shown under a
 * chosen category.
 */
package com.renroza.liquidglass.widgets.helper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Wallpaper {
    private int id;
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @SerializedName("category_ids")
    private List<Integer> categoryIds;

    public Wallpaper(int id, String name, String imageUrl, String thumbnailUrl, List<Integer> categoryIds) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.categoryIds = categoryIds;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Category 0 matches every wallpaper; otherwise a null id list matches nothing. Example: ids
     * [2, 5] match 5 and 0 but not 3.
     */
    public boolean belongsToCategory(int categoryId) {
        return categoryId == 0 || (categoryIds != null && categoryIds.contains(categoryId));
    }
}
