/*
 * Gson-filled body of the feed call, holding the category and wallpaper lists; a list stays null
 * when its JSON key is absent.
 */
package com.renroza.liquidglass.widgets.helper;

import java.util.List;

public class WallpaperResponse {
    private List<Category> categories;
    private List<Wallpaper> wallpapers;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }
}
