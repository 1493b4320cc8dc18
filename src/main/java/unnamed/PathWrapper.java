package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A path for Compose drawing, backed by an Android path (Compose AndroidPath).
 */
public final class PathWrapper implements CanvasImage, CanvasPath {
    public final Path path;

    public PathWrapper(Path path) {
        this.path = path;
    }

    /** Adds src to dst. */
    public static void append(PathWrapper dst, PathWrapper src) {
        dst.path.addPath(src.path);
    }

    /** Adds the rounded rectangle to target, counter-clockwise as Compose adds it. */
    public static void addRoundRect(PathWrapper target, RoundedRect rect) {
        float[] radii = {
                RoundedRect.x(rect.topLeftRadius), RoundedRect.y(rect.topLeftRadius),
                RoundedRect.x(rect.topRightRadius), RoundedRect.y(rect.topRightRadius),
                RoundedRect.x(rect.bottomRightRadius), RoundedRect.y(rect.bottomRightRadius),
                RoundedRect.x(rect.bottomLeftRadius), RoundedRect.y(rect.bottomLeftRadius)};
        target.path.addRoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), radii, Path.Direction.CCW);
    }
}
