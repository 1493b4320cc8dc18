package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of a rectangle shape of a Lottie layer (Lottie's RectangleContent): a rectangle of the
 * animated size centred on the animated position, its corners rounded by the animated radius
 * (at most half the shorter side), cut by the trims before it. The path is rebuilt only after an
 * animation moved.
 */
public class RectangleContent implements PathContent, ContentGroup, KeyPathElement {
    public final Path path = new Path();
    public final RectF rect = new RectF();
    public final PathOperations trimPaths = new PathOperations(0);
    public final LottieDrawable drawable;
    public final String name;
    public final boolean hidden;
    public final BaseKeyframeAnimation positionAnimation;
    public final BaseKeyframeAnimation sizeAnimation;
    public final BaseKeyframeAnimation cornerRadiusAnimation;
    public boolean pathValid;

    /** Kind 0 of the shape: position, size, and the corner radius in shape. */
    public RectangleContent(LottieDrawable drawable, BaseLayer layer, ShapeElement element) {
        this(drawable, layer, element.label, element.position, (AnimatableProperty) element.size, element.shape, element.clipped);
    }

    protected RectangleContent(LottieDrawable drawable, BaseLayer layer, String name, AnimatableProperty position, AnimatableProperty size, AnimatableProperty cornerRadius, boolean hidden) {
        this.drawable = drawable;
        this.name = name;
        this.hidden = hidden;
        positionAnimation = position.createAnimation();
        sizeAnimation = size.createAnimation();
        cornerRadiusAnimation = cornerRadius == null ? null : cornerRadius.createAnimation();
        layer.addAnimation(positionAnimation);
        layer.addAnimation(sizeAnimation);
        layer.addAnimation(cornerRadiusAnimation);
        positionAnimation.addUpdateListener(this);
        sizeAnimation.addUpdateListener(this);
        if (cornerRadiusAnimation != null) {
            cornerRadiusAnimation.addUpdateListener(this);
        }
    }

    @Override
    public void onValueChanged() {
        pathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    /** The trims before it (type 1, simultaneous) cut its path. */
    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            Object content = contentsBefore.get(i);
            if (content instanceof Scheduler && ((Scheduler) content).type == 1) {
                Scheduler trimPath = (Scheduler) content;
                trimPaths.operations.add(trimPath);
                trimPath.addListener(this);
            }
        }
    }

    @Override
    public Path getPath() {
        if (pathValid) {
            return path;
        }
        path.reset();
        if (hidden) {
            pathValid = true;
            return path;
        }
        PointF size = (PointF) sizeAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        float radius = cornerRadiusAnimation == null ? 0f : (Float) cornerRadiusAnimation.getValue();
        float maxRadius = Math.min(halfWidth, halfHeight);
        if (radius > maxRadius) {
            radius = maxRadius;
        }
        PointF position = (PointF) positionAnimation.getValue();
        float x = position.x;
        float y = position.y;
        path.moveTo(x + halfWidth, y - halfHeight + radius);
        path.lineTo(x + halfWidth, y + halfHeight - radius);
        if (radius > 0) {
            rect.set(x + halfWidth - 2 * radius, y + halfHeight - 2 * radius, x + halfWidth, y + halfHeight);
            path.arcTo(rect, 0, 90, false);
        }
        path.lineTo(x - halfWidth + radius, y + halfHeight);
        if (radius > 0) {
            rect.set(x - halfWidth, y + halfHeight - 2 * radius, x - halfWidth + 2 * radius, y + halfHeight);
            path.arcTo(rect, 90, 90, false);
        }
        path.lineTo(x - halfWidth, y - halfHeight + radius);
        if (radius > 0) {
            rect.set(x - halfWidth, y - halfHeight, x - halfWidth + 2 * radius, y - halfHeight + 2 * radius);
            path.arcTo(rect, 180, 90, false);
        }
        path.lineTo(x + halfWidth - radius, y - halfHeight);
        if (radius > 0) {
            rect.set(x + halfWidth - 2 * radius, y - halfHeight, x + halfWidth, y - halfHeight + 2 * radius);
            path.arcTo(rect, 270, 90, false);
        }
        path.close();
        trimPaths.apply(path);
        pathValid = true;
        return path;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public void setValueCallback(ImmutableStringList callback, Object property) {
        if (property == LottieProperty.RECTANGLE_SIZE) {
            sizeAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.POSITION) {
            positionAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.CORNER_RADIUS && cornerRadiusAnimation != null) {
            cornerRadiusAnimation.setValueCallback(callback);
        }
    }
}
