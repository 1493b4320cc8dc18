/*
 * Supplies the Path for one animated shape in a Lottie layer. A keyframe animation gives the base
 * path, trim paths from earlier contents are applied to it, and the result is cached in one reused
 * Path object. The animation, the trim paths and any modifier animations call back into
 * onValueChanged, which clears pathDirty and invalidates the drawable. getPath rebuilds the path
 * and sets pathDirty again afterwards.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import java.util.ArrayList;
import java.util.List;

public final class PathShapeContent implements PathContent, ContentGroup, KeyPathElement {
    public final Path path = new Path();
    public final PathOperations trimPaths = new PathOperations(0);
    public final LottieDrawable drawable;
    public final String shapeName;
    public final boolean isHidden;
    public final ShapeKeyframeAnimation pathAnimation;
    public boolean pathDirty;

    public PathShapeContent(LottieDrawable drawable, BaseLayer layer, ShapePath shape) {
        shapeName = shape.name;
        // isHidden takes the shape's closed flag; when it is set, getPath always returns an empty
        // path.
        isHidden = shape.closed;
        this.drawable = drawable;
        pathAnimation = new ShapeKeyframeAnimation(shape.shape.points);
        layer.addAnimation(pathAnimation);
        pathAnimation.addUpdateListener(this);
    }

    @Override
    public final void onValueChanged() {
        pathDirty = false;
        drawable.invalidateSelf();
    }

    @Override
    public final void setContents(List contentsBefore, List contentsAfter) {
        ArrayList<ShapeModifier> pathGreedyModifiers = null;
        for (int i = 0; i < contentsBefore.size(); i++) {
            ShapeContent content = (ShapeContent) contentsBefore.get(i);
            if (content instanceof Scheduler
                    && ((Scheduler) content).type == 1) {
                Scheduler trimPath = (Scheduler) content;
                trimPaths.operations.add(trimPath);
                trimPath.addListener(this);
            } else if (content instanceof ShapeModifier) {
                if (pathGreedyModifiers == null) {
                    pathGreedyModifiers = new ArrayList<>();
                }
                ShapeModifier pathGreedyModifier = (ShapeModifier) content;
                pathGreedyModifier.animation.addUpdateListener(this);
                pathGreedyModifiers.add(pathGreedyModifier);
            }
        }
        pathAnimation.modifiers = pathGreedyModifiers;
    }

    @Override
    public final void setValueCallback(ImmutableStringList callback, Object property) {
        if (property == LottieProperty.PATH) {
            pathAnimation.setValueCallback(callback);
        }
    }

    @Override
    public final Path getPath() {
        // The cached path is reused only when pathDirty is set and pathAnimation.value is null; in
        // every other case it is rebuilt from scratch.
        if (pathDirty && pathAnimation.value == null) {
            return path;
        }

        path.reset();

        if (isHidden) {
            pathDirty = true;
            return path;
        }

        Path pathFromShape = (Path) pathAnimation.getValue();
        // A null frame leaves the path empty and pathDirty unchanged, so the next call tries to
        // rebuild again.
        if (pathFromShape == null) {
            return path;
        }
        // The frame is copied into the owned path before the fill type is set and trimming is
        // applied, so only this object's path is altered.
        path.set(pathFromShape);
        path.setFillType(Path.FillType.EVEN_ODD);
        trimPaths.apply(path);
        pathDirty = true;

        return path;
    }

    @Override
    public final String getName() {
        return shapeName;
    }

    @Override
    public final void resolveKeyPath(
            KeyPath keyPath,
            int depth,
            ArrayList accumulator,
            KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }
}
