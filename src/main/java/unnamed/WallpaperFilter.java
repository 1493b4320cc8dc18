/*
 * Predicate whose mode picks the test. Mode 0 keeps Integers strictly above value, so with value
 * 5, 7 passes and 5 fails. Any other mode keeps Wallpapers in category value.
 */
package unnamed;

import com.renroza.liquidglass.widgets.helper.Wallpaper;

import java.util.function.Predicate;

public final class WallpaperFilter implements Predicate {
    public final int mode;
    public final int value;

    /**
     * Takes value first and mode second, the reverse of the field order.
     */
    public WallpaperFilter(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final boolean test(Object item) {
        switch (this.mode) {
            case 0:
                return ((Integer) item).intValue() > this.value;
            default:
                return ((Wallpaper) item).belongsToCategory(this.value);
        }
    }
}
