package unnamed;

/**
 * Where a WallpaperCategoryAdapter's selection goes: ViewClickDispatcher kind 6 filters the
 * wallpapers of source, the wallpapers tab, by the chosen category.
 */
public final class CategoryListener {
    public final WallpapersFragmentState source;

    public CategoryListener(WallpapersFragmentState source) {
        this.source = source;
    }
}
