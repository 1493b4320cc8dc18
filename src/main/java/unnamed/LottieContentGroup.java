package unnamed;

import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a Lottie shape layer (its ContentGroup, obfuscated): the contents built from the
 * group's shapes, each told which contents come before and after it.
 */
public final class LottieContentGroup implements ShapeContent, KeyPathElement {
    public final String name;
    public final boolean hidden;
    public final LottieDrawable drawable;
    public final ArrayList contents = new ArrayList();

    public LottieContentGroup(LottieDrawable drawable, BaseLayer layer, ShapeGroup2 group, AnimationComposition composition) {
        this.drawable = drawable;
        this.name = group.name;
        this.hidden = group.hidden;
        for (Object shape : group.shapes) {
            if (shape instanceof ContentModel) {
                ShapeContent content = ((ContentModel) shape).a(drawable, composition, layer);
                if (content != null) {
                    contents.add(content);
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /** Each content sees the group's contents after it, then what came before the group. */
    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        ArrayList myContentsBefore = new ArrayList(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            ShapeContent content = (ShapeContent) contents.get(i);
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }

    private final android.graphics.Matrix matrix = new android.graphics.Matrix();
    private final android.graphics.RectF rect = new android.graphics.RectF();

    /** Draws the group's contents, the last first, under parentMatrix; a hidden group draws nothing. */
    public void draw(android.graphics.Canvas canvas, android.graphics.Matrix parentMatrix, int parentAlpha, DrawContext shadow) {
        if (hidden) {
            return;
        }
        matrix.set(parentMatrix);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).draw(canvas, matrix, parentAlpha, shadow);
            } else if (content instanceof LottieContentGroup) {
                ((LottieContentGroup) content).draw(canvas, matrix, parentAlpha, shadow);
            }
        }
    }

    /** The union of what the group's contents cover under parentMatrix. */
    public void getBounds(android.graphics.RectF outBounds, android.graphics.Matrix parentMatrix, boolean applyParents) {
        matrix.set(parentMatrix);
        outBounds.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            rect.set(0, 0, 0, 0);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).getBounds(rect, matrix, applyParents);
            } else if (content instanceof LottieContentGroup) {
                ((LottieContentGroup) content).getBounds(rect, matrix, applyParents);
            } else {
                continue;
            }
            outBounds.union(rect);
        }
    }

    /** Adds the key paths that name the group or, below it, its contents. */
    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        if (!keyPath.matches(name, depth) && !"__container".equals(name)) {
            return;
        }
        if (!"__container".equals(name)) {
            currentPartialKeyPath = currentPartialKeyPath.addKey(name);
            if (keyPath.fullyResolvesTo(name, depth)) {
                accumulator.add(currentPartialKeyPath.resolve(this));
            }
        }
        if (keyPath.propagateToChildren(name, depth)) {
            int newDepth = depth + keyPath.incrementDepthBy(name, depth);
            for (int i = 0; i < contents.size(); i++) {
                Object content = contents.get(i);
                if (content instanceof KeyPathElement) {
                    ((KeyPathElement) content).resolveKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
                }
            }
        }
    }
}
