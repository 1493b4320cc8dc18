package unnamed;

/**
 * ConstraintLayout's ConstraintWidget (obfuscated), with the members a flow layout reads: its
 * anchors (I left, J top, K right, L bottom), its parent T, its dimension behaviours p0 (3 is
 * match-constraint) with the match-constraint defaults r and s, the percents w and z, the ratio W,
 * the biases d0 and e0, the chain styles i0 and j0, its visibility g0 (8 is gone), and the flags F
 * (needs a new measure) and g (measured while solving).
 */
public class ConstraintLayoutWidget {
    public final FlowConstraintAnchor I = new FlowConstraintAnchor(this);
    public final FlowConstraintAnchor J = new FlowConstraintAnchor(this);
    public final FlowConstraintAnchor K = new FlowConstraintAnchor(this);
    public final FlowConstraintAnchor L = new FlowConstraintAnchor(this);
    public ConstraintLayoutWidget T;
    public final int[] p0 = {1, 1};
    public int r;
    public int s;
    public float w = 1.0F;
    public float z = 1.0F;
    public float W;
    public float d0 = 0.5F;
    public float e0 = 0.5F;
    public int i0;
    public int j0;
    public int g0;
    public boolean F;
    public boolean g;
    public boolean E;
    public int width;
    public int height;
    public int baselineDistance;

    /** The width. */
    public int q() {
        return this.width;
    }

    /** The height. */
    public int k() {
        return this.height;
    }

    /** Sets the width. */
    public void O(int width) {
        this.width = width;
    }

    /** Sets the height. */
    public void L(int height) {
        this.height = height;
    }

    /** Sets the baseline distance. */
    public void I(int baselineDistance) {
        this.baselineDistance = baselineDistance;
    }

    /** Connects anchor, one of this widget's own, to target with margin. */
    public void f(FlowConstraintAnchor anchor, FlowConstraintAnchor target, int margin) {
        if (anchor.owner == this) {
            anchor.target = target;
            anchor.margin = margin;
        }
    }

    /** Resets the anchors: every connection is dropped. */
    public void D() {
        for (FlowConstraintAnchor anchor : new FlowConstraintAnchor[]{this.I, this.J, this.K, this.L}) {
            anchor.target = null;
            anchor.margin = 0;
        }
    }

    /** Adds the widget's equations to the system; the base widget adds none of its own here. */
    public void layout(SolverPass system, boolean optimize) {
    }
}
