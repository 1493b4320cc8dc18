package unnamed;

import androidx.compose.ui.geometry.Rect;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The focus owner of a composition as the app's build of Compose names it (FocusOwnerImpl): owner
 * is the view that hosts the composition (an OwnerRef), targets the nodes that can take focus in
 * traversal order, activeTarget the one that has focus. dispatchFocus is its focus search: it
 * finds the target that focus moves to in a direction and hands it to onFound.
 */
public final class ComposeFocusOwner {
    public final Object owner;
    public final List<FocusTarget> targets = new ArrayList<>();
    public FocusTarget activeTarget;

    public ComposeFocusOwner(Object owner) {
        this.owner = owner;
    }

    /** The target that has focus, or null. */
    public FocusTarget focusedTarget() {
        return activeTarget;
    }

    /**
     * Searches the target that focus moves to from the focused one (or, with none, from
     * focusedRect) in direction (FocusDirection's value): 1 and 2 follow the traversal order, 3 to
     * 6 take the nearest target whose centre lies that way. The answer is onFound's for the target
     * found, false when there is none.
     */
    public Boolean dispatchFocus(int direction, Rect focusedRect, Function1 onFound) {
        FocusTarget found;
        int index = activeTarget == null ? -1 : targets.indexOf(activeTarget);
        switch (direction) {
            case 1:
                found = index + 1 < targets.size() ? targets.get(index + 1) : null;
                break;
            case 2:
                int previous = index < 0 ? targets.size() - 1 : index - 1;
                found = previous >= 0 ? targets.get(previous) : null;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                Rect from = activeTarget != null ? activeTarget.bounds : focusedRect;
                found = from == null ? (targets.isEmpty() ? null : targets.get(0)) : nearest(from, direction);
                break;
            default:
                found = null;
                break;
        }
        if (found == null) {
            return Boolean.FALSE;
        }
        return (Boolean) onFound.invoke(found);
    }

    private FocusTarget nearest(Rect from, int direction) {
        float fromX = (from.getLeft() + from.getRight()) / 2f;
        float fromY = (from.getTop() + from.getBottom()) / 2f;
        FocusTarget best = null;
        float bestDistance = Float.MAX_VALUE;
        for (FocusTarget target : targets) {
            if (target == activeTarget || target.bounds == null) {
                continue;
            }
            float dx = (target.bounds.getLeft() + target.bounds.getRight()) / 2f - fromX;
            float dy = (target.bounds.getTop() + target.bounds.getBottom()) / 2f - fromY;
            boolean inDirection = direction == 3 ? dx < 0 : direction == 4 ? dx > 0 : direction == 5 ? dy < 0 : dy > 0;
            if (!inDirection) {
                continue;
            }
            // The distance along the direction counts more than the distance across it.
            float along = direction <= 4 ? Math.abs(dx) : Math.abs(dy);
            float across = direction <= 4 ? Math.abs(dy) : Math.abs(dx);
            float distance = 13 * along * along + across * across;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }
        return best;
    }
}
