package unnamed;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/**
 * One class standing for several small shared objects, told apart by kind. One of them is the
 * draw context of a CanvasDrawScope (Compose CanvasDrawContext, made with its scope): the canvas
 * and size it draws to, read from and written to the scope's DrawParams, and transform, which
 * changes the canvas transform (a MultiRoleAdapter in its draw-transform role).
 */
public final class Dispatcher2 {
    public final int kind;
    public final CanvasDrawScope scope;
    public final MultiRoleAdapter transform;

    public Dispatcher2(int kind) {
        this.kind = kind;
        this.scope = null;
        this.transform = null;
    }

    public Dispatcher2(CanvasDrawScope scope) {
        this.kind = 0;
        this.scope = scope;
        // Type 29: the draw-transform role, whose methods act on this context's canvas and size.
        this.transform = new MultiRoleAdapter(29, this);
    }

    public DrawSink getCanvas() {
        return scope.drawParams.canvas;
    }

    /** Same as getCanvas. */
    public DrawSink getDrawSink() {
        return getCanvas();
    }

    public long getSize() {
        return scope.drawParams.size;
    }

    public void setSize(long size) {
        scope.drawParams.size = size;
    }

    // Kind 5: datatransport's TransportContext builder (TransportContext.defaultBuilder), whose
    // priority starts at DEFAULT; the flag is the second argument it is made with.
    public boolean flag;
    public com.google.android.datatransport.Priority priority;

    public Dispatcher2(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
        this.scope = null;
        this.transform = null;
    }

    // Glide's active-resource cache (ActiveResources): resources in use, held by weak references
    // keyed by their cache key; a collected reference comes back through referenceQueue.

    public final ReferenceQueue referenceQueue = new ReferenceQueue();
    public final HashMap activeResources = new HashMap();

    /** A resource's weak reference was cleared: the resource is no longer active. */
    public void handleCleared(KeyedWeakReference ref) {
        synchronized (this) {
            if (activeResources.get(ref.key) == ref) {
                activeResources.remove(ref.key);
            }
        }
    }
}
