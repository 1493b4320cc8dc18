package unnamed;

import android.graphics.Path;

/**
 * Makes empty paths for Compose drawing (Compose's Path()).
 */
public final class PathFactory {
    private PathFactory() {}

    public static PathWrapper create() {
        return new PathWrapper(new Path());
    }
}
