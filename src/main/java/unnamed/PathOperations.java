package unnamed;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * The trims that apply to one path, in order (Lottie's CompoundTrimPathContent; kind 0 is that
 * role): apply cuts the path by each of them, the last one added first.
 */
public final class PathOperations {
    public final int kind;
    public final ArrayList operations = new ArrayList();

    public PathOperations(int kind) {
        this.kind = kind;
    }

    public void apply(Path path) {
        for (int i = operations.size() - 1; i >= 0; i--) {
            ((Scheduler) operations.get(i)).applyTo(path);
        }
    }
}
