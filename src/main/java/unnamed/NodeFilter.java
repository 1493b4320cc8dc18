package unnamed;

import androidx.work.impl.model.WorkSpec;

/**
 * Static helpers that R8 merged into one class; here WorkManager's generational id of a work spec and
 * Compose's redraw request of a draw node.
 */
public abstract class NodeFilter {

    /** The id and generation of the work spec. */
    public static WorkIdentity toWorkIdentity(WorkSpec spec) {
        return new WorkIdentity(spec.id, spec.getGeneration());
    }

    /** Asks an attached draw node to be drawn again (Compose invalidateDraw); a detached one draws on attach anyway. */
    public static void invalidateNode(ModifierNodeBase node) {
        if (node.isAttached) {
            node.coordinator.invalidateLayer();
        }
    }

    /**
     * Sets the paint's alpha from a fraction (Compose's TextPaint.setAlpha): 0 to 1 becomes 0 to
     * 255, rounded; NaN leaves the paint as it is.
     */
    public static void applyAlpha(android.text.TextPaint paint, float alpha) {
        if (!Float.isNaN(alpha)) {
            paint.setAlpha(Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f));
        }
    }
}
