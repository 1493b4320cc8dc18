package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * The settings of a focus ring (FocusRingDrawable's state): x is the state set that shows it
 * (focused unless set), shape the outline it follows (null for the bounds' rectangle), insetTop
 * its inset from the bounds, in pixels.
 */
public final class FocusRingState {
    public int[] x = {android.R.attr.state_focused};
    public ShapeAppearanceModel shape;
    public int insetTop;
}
