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
        this.priority = com.google.android.datatransport.Priority.DEFAULT;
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

    // Kind 5 (the TransportContext builder): the backend name and extras it builds with.
    public String backendName;
    public byte[] extras;

    /** Kind 5: the TransportContext of the backend name, extras and priority set. */
    public TransportContext build() {
        if (backendName == null || priority == null) {
            throw new IllegalStateException("Missing required properties:" + (backendName == null ? " backendName" : "") + (priority == null ? " priority" : ""));
        }
        return new TransportContext(backendName, extras, priority);
    }

    // Kind 6: datatransport's work scheduler (JobInfoScheduler): a later upload attempt of a
    // transport context, which uploader runs after a back-off that grows with each attempt.
    public EventStore uploader;
    private java.util.Set scheduledContexts;

    /**
     * Kind 6: schedules upload attempt number attempt of the context: after 30 s for the first,
     * doubling with each further attempt up to a day. Without force, a context that already has
     * an attempt waiting is left as it is.
     */
    public void dispatch(TransportContext context, int attempt, boolean force) {
        synchronized (this) {
            if (scheduledContexts == null) {
                scheduledContexts = new java.util.HashSet();
            }
            if (!scheduledContexts.add(context) && !force) {
                return;
            }
        }
        long delay = Math.min(30000L << Math.min(Math.max(attempt - 1, 0), 20), 86400000L);
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            synchronized (this) {
                scheduledContexts.remove(context);
            }
            uploader.upload(context, attempt, () -> {});
        }, delay);
    }

    /** Kind 6: same as dispatch. */
    public void enqueue(TransportContext context, int attempt, boolean force) {
        dispatch(context, attempt, force);
    }

    /** Kind 5: sets the backend name. */
    public Dispatcher2 setBackendName(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.backendName = backendName;
        return this;
    }
}
