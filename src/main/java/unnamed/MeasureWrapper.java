package unnamed;

import android.graphics.PathMeasure;

/**
 * A path measure (Compose AndroidPathMeasure): measure holds the platform one; segment copies the
 * stretch from start to stop (distances along the path) into dest.
 */
public final class MeasureWrapper {
    public final PathMeasure measure;

    public MeasureWrapper(PathMeasure measure) {
        this.measure = measure;
    }

    public boolean segment(float start, float stop, PathWrapper dest) {
        return measure.getSegment(start, stop, dest.path, true);
    }
}
