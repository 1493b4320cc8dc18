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

    /** An AIDL parcelable argument: a presence flag (0 for null), then the value itself. */
    public static void writeParcelable(android.os.Parcel parcel, android.os.Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }

    /** Asks an attached draw node to be drawn again (Compose invalidateDraw); a detached one draws on attach anyway. */
    public static void invalidateNode(ModifierNodeBase node) {
        if (node.isAttached) {
            node.coordinator.invalidateLayer();
        }
    }
}
