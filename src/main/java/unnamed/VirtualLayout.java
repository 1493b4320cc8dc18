package unnamed;

/**
 * ConstraintLayout's VirtualLayout (obfuscated), a helper widget over the widgets it places: q0
 * holds them, the first r0 in use; markChildrenDirty flags them for a new measure.
 */
public abstract class VirtualLayout extends ConstraintLayoutWidget {
    public ConstraintLayoutWidget[] q0 = new ConstraintLayoutWidget[4];
    public int r0;

    /** Flags the widgets of this helper as needing a new measure. */
    public abstract void markChildrenDirty();
}
