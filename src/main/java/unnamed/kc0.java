package unnamed;

/**
 * ConstraintLayout's ConstraintWidget (obfuscated), with the members a flow layout reads: its
 * anchors (I left, J top, K right, L bottom), its parent T, its dimension behaviours p0 (3 is
 * match-constraint) with the match-constraint defaults r and s, the percents w and z, the ratio W,
 * the biases d0 and e0, the chain styles i0 and j0, its visibility g0 (8 is gone), and the flags F
 * (needs a new measure) and g (measured while solving).
 */
public class kc0 {
    public final tb0 I = new tb0(this);
    public final tb0 J = new tb0(this);
    public final tb0 K = new tb0(this);
    public final tb0 L = new tb0(this);
    public kc0 T;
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
    public void f(tb0 anchor, tb0 target, int margin) {
        if (anchor.owner == this) {
            anchor.target = target;
            anchor.margin = margin;
        }
    }

    /** Resets the anchors: every connection is dropped. */
    public void D() {
        for (tb0 anchor : new tb0[]{this.I, this.J, this.K, this.L}) {
            anchor.target = null;
            anchor.margin = 0;
        }
    }

    /** Adds the widget's equations to the system; the base widget adds none of its own here. */
    public void layout(SolverPass system, boolean optimize) {
    }
}
