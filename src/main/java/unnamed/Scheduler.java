package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the items of a {@link TaskQueue2}. R8 merged into this class Lottie's TrimPathContent too:
 * a content of a shape layer that trims the paths before it to the part from start to end
 * (percent of their length), shifted by offset (degrees of a turn); type 1 trims them
 * simultaneously, 2 one after another.
 */
public class Scheduler implements ShapeContent, AnimationListener {
    public final String name;
    public final int type;
    public final BaseKeyframeAnimation startAnimation;
    public final BaseKeyframeAnimation endAnimation;
    public final BaseKeyframeAnimation offsetAnimation;
    private final ArrayList listeners = new ArrayList();
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Path tempPath = new Path();

    public Scheduler(String name, int type, BaseKeyframeAnimation startAnimation, BaseKeyframeAnimation endAnimation, BaseKeyframeAnimation offsetAnimation) {
        this.name = name;
        this.type = type;
        this.startAnimation = startAnimation;
        this.endAnimation = endAnimation;
        this.offsetAnimation = offsetAnimation;
        startAnimation.addUpdateListener(this);
        endAnimation.addUpdateListener(this);
        offsetAnimation.addUpdateListener(this);
    }

    /** Tells listener whenever the trim changes. */
    public void addListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onValueChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ((AnimationListener) listeners.get(i)).onValueChanged();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        // The paths it trims are handed to it by the contents that draw them.
    }

    /** Cuts path down to the trimmed part; a trim from 0 to 100 leaves it whole. */
    public void applyTo(Path path) {
        float start = ((Float) startAnimation.getValue()) / 100f;
        float end = ((Float) endAnimation.getValue()) / 100f;
        float offset = ((Float) offsetAnimation.getValue()) / 360f;
        if (start == 0f && end == 1f) {
            return;
        }
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        if (length < 1f || Math.abs(end - start - 1f) < 0.01f) {
            return;
        }
        float newStart = Math.min(start, end) * length + offset * length;
        float newEnd = Math.max(start, end) * length + offset * length;
        if (newStart >= length && newEnd >= length) {
            newStart -= length;
            newEnd -= length;
        }
        tempPath.reset();
        pathMeasure.getSegment(newStart, Math.min(newEnd, length), tempPath, true);
        // A trim that runs past the end of the path continues from its start.
        if (newEnd > length) {
            Path wrapped = new Path();
            pathMeasure.getSegment(0f, newEnd % length, wrapped, true);
            tempPath.addPath(wrapped);
        } else if (newStart < 0f) {
            Path wrapped = new Path();
            pathMeasure.getSegment(length + newStart, length, wrapped, true);
            tempPath.addPath(wrapped);
        }
        path.set(tempPath);
    }
}
