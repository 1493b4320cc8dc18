package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.utils.Utils;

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
        Utils.applyTrimPathIfNeeded(path, start, end, offset);
    }
}
