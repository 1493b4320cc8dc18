package unnamed;

import androidx.compose.ui.geometry.Rect;

/**
 * A node of a composition that can take focus (Compose's FocusTargetNode): its bounds in the
 * owner, and whether it has focus. It joins its focus owner's targets when created; the owner
 * keeps which target has focus.
 */
public final class FocusTarget {
    public final ComposeFocusOwner focusOwner;
    public Rect bounds;
    public boolean isFocused;

    public FocusTarget(ComposeFocusOwner focusOwner, Rect bounds) {
        this.focusOwner = focusOwner;
        this.bounds = bounds;
        focusOwner.targets.add(this);
    }

    /** Takes focus from the target that has it; true once this target has it. */
    public boolean requestFocus() {
        FocusTarget previous = focusOwner.focusedTarget();
        if (previous != null && previous != this) {
            previous.isFocused = false;
        }
        isFocused = true;
        focusOwner.activeTarget = this;
        return true;
    }
}
