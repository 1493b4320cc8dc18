package unnamed;

/**
 * ConstraintLayout's VirtualLayout (obfuscated), a helper widget over the widgets it places: q0
 * holds them, the first r0 in use; markChildrenDirty flags them for a new measure.
 */
public abstract class jp1 extends kc0 {
    public kc0[] q0 = new kc0[4];
    public int r0;

    /** Flags the widgets of this helper as needing a new measure. */
    public abstract void markChildrenDirty();
}
