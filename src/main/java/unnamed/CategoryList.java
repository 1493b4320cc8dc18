package unnamed;

import java.util.ArrayList;

/**
 * The wallpaper categories shown by a WallpaperCategoryAdapter, in strip order ("All" first).
 */
public final class CategoryList {
    public final ArrayList items = new ArrayList();
}
