package unnamed;

import android.graphics.Path;

/**
 * A content of a Lottie shape layer that gives a path for the fills and strokes after it
 * (Lottie's PathContent).
 */
public interface PathContent extends ShapeContent {
    Path getPath();
}
