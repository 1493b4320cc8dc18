/*
 * A modifier node that hands pointer events to suspended awaiters. The first event launches the
 * handler coroutine undispatched. Each event then resumes the awaiters whose pass matches, after
 * they are copied from eventBuffer into pendingHandlers under a lock. The node keeps the latest
 * event while any pointer is still down, so a redispatch can replay it as a synthetic event
 * through all three passes. Cancel, reset and detach all cancel the running job, and the next
 * event launches a new one.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.ArrayList;
import java.util.List;

public final class SuspendingPointerInputNode extends ModifierNodeBase
    implements PointerInputListener, ScreenDensity, PointerInputCallbacks {

    public Object key1;

    public Object key2;

    public PointerInputEventHandler pointerInputHandler;

    /**
     * eventBuffer holds the waiting awaiters; pendingHandlers is a per-dispatch snapshot of it,
     * emptied after each dispatch.
     */
    public final Observers eventBuffer;
    public final Observers pendingHandlers;

    /**
     * The lock is the eventBuffer object itself, so additions to the buffer must synchronize on
     * that same object for the snapshot copy to see them consistently.
     */
    public final Observers bufferLock;

    public PointerJobHandle pointerJob;

    public PointerEvent lastEvent;

    public PointerEvent initialEvent;

    /**
     * Holds the timestamp of the latest event, updated before dispatch.
     */
    public long timestamp;

    public SuspendingPointerInputNode(Object key1, Object key2, PointerInputEventHandler pointerInputHandler) {
        this.key1 = key1;
        this.key2 = key2;
        this.pointerInputHandler = pointerInputHandler;
        this.initialEvent = PointerEventDefaults.EMPTY;
        this.eventBuffer = new Observers(new DensityContinuation[16]);
        this.bufferLock = this.eventBuffer;
        this.pendingHandlers = new Observers(new DensityContinuation[16]);
        this.timestamp = 0L;
    }

    @Override
    public final void onPointerEvent(PointerEvent pointerEvent, PointerEventPass pointerEventPass, long timestamp) {
        this.timestamp = timestamp;
        // Only the Initial pass replaces initialEvent; the later passes of the same event leave it
        // as is.
        if (pointerEventPass == PointerEventPass.Initial) {
            this.initialEvent = pointerEvent;
        }
        // The job is launched lazily, and again after cancelPointerJob clears it. UNDISPATCHED
        // runs it inside this call until its first suspension, before the dispatch below.
        if (this.pointerJob == null) {
            DataSourceProvider coroutineScope = getCoroutineScope();
            PointerInputBlock block = new PointerInputBlock(this, null, 7);
            this.pointerJob = CoroutineBuilder.launch(coroutineScope, null, CoroutineStartMode.UNDISPATCHED, block, 1);
        }
        dispatchToAwaiters(pointerEvent, pointerEventPass);
        List changes = pointerEvent.changes;
        int size = changes.size();
        int i = 0;
        // Keep the event only while at least one pointer has not been released.
        while (true) {
            if (i >= size) {
                // With every pointer released the event is dropped, so a later redispatch has
                // nothing to replay.
                pointerEvent = null;
                break;
            }

            if (!ThreadContextHelper.isReleased((PointerInputChange) changes.get(i))) {
                break;
            }

            i++;
        }
        this.lastEvent = pointerEvent;
    }

    public final void dispatchToAwaiters(PointerEvent pointerEvent, PointerEventPass pass) {
        synchronized (bufferLock) {
            Observers observers = this.pendingHandlers;
            // Iteration walks this snapshot rather than eventBuffer, so changes to eventBuffer
            // while awaiters resume do not affect this dispatch.
            observers.addAll(observers.size, this.eventBuffer);
        }

        try {
            int ordinal = pass.ordinal();
            // Ordinals 0 and 2 fall through to the forward walk below; any ordinal other than 0, 1
            // or 2 throws.
            if (ordinal != 0) {
                if (ordinal == 1) {
                    // The second pass resumes awaiters in reverse order.
                    Observers observers = this.pendingHandlers;
                    int i = observers.size - 1;
                    Object[] objArray = observers.content;
                    if (i < objArray.length) {
                        for (; i >= 0; --i) {
                            DensityContinuation awaiter = (DensityContinuation) objArray[i];
                            if (pass == awaiter.pass) {
                                AwaitContinuation continuation = awaiter.continuation;
                                if (continuation != null) {
                                    // The continuation is cleared before it resumes, so each
                                    // awaiter is resumed at most once.
                                    awaiter.continuation = null;
                                    continuation.resumeWith(pointerEvent);
                                }
                            }
                        }
                    }
                    return;
                }
                if (ordinal != 2) {
                    throw new SizeOverflowException();
                }
            }
            Observers observers = this.pendingHandlers;
            Object[] objArray = observers.content;
            int size = observers.size;
            for (int i = 0; i < size; i++) {
                DensityContinuation awaiter = (DensityContinuation) objArray[i];
                if (pass == awaiter.pass) {
                    AwaitContinuation continuation = awaiter.continuation;
                    if (continuation != null) {
                        awaiter.continuation = null;
                        continuation.resumeWith(pointerEvent);
                    }
                }
            }
        } finally {
            // Clearing in finally empties the snapshot even when a resume throws, so each dispatch
            // starts from the buffer alone.
            pendingHandlers.clear();
        }
    }

    @Override
    public final void onCancel() {
        cancelPointerJob();
    }

    /**
     * Does nothing when no job is running; clearing the field lets the next pointer event launch a
     * fresh job.
     */
    public final void cancelPointerJob() {
        JobHandle job = this.pointerJob;
        if (job != null) {
            job.cancel(new TypedEnumValue("Pointer input was reset", 1));
            this.pointerJob = null;
        }
    }

    @Override
    public final void onReset() {
        cancelPointerJob();
    }

    @Override
    public final void onPointerRedispatch() {
        // Replays only when a kept event exists and at least one of its pointers is pressed.
        Object change = this.lastEvent;
        if (change != null) {
            List<PointerInputChange> changes = ((PointerEvent) change).changes;
            int len = changes.size();
            boolean found = false;

            for (int i = 0; i < len; ++i) {
                if (changes.get(i).pressed) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return;
            }
            ArrayList<PointerInputChange> newChanges = new ArrayList<>(changes.size());
            int size = changes.size();

            for (int i = 0; i < size; ++i) {
                PointerInputChange oldChange = changes.get(i);
                long id = oldChange.id;
                long positionY = oldChange.positionY;
                long positionX = oldChange.positionX;
                float pressure = oldChange.pressure;
                boolean pressed = oldChange.pressed;
                int type = oldChange.type;
                // Each copy keeps the pointer's id, position, pressure, pressed state and type.
                // Position and pressed state are each passed twice, and the long arguments are
                // zero.
                newChanges.add(new PointerInputChange(id, positionX, positionY, false, pressure, positionX, positionY, pressed, pressed, type, 0L, 1.0f, 0L));
            }

            PointerEvent pointerEvent = new PointerEvent(newChanges, null);
            // Sets initialEvent the same way onPointerEvent does for an Initial pass.
            this.initialEvent = pointerEvent;
            dispatchToAwaiters(pointerEvent, PointerEventPass.Initial);
            dispatchToAwaiters(pointerEvent, PointerEventPass.Main);
            dispatchToAwaiters(pointerEvent, PointerEventPass.Final);
            // Clearing lastEvent makes a second redispatch return early instead of replaying the
            // same event.
            this.lastEvent = null;
        }
    }

    @Override
    public final float getDensity() {
        // Density and font scale are read from the layout node found for this node.
        return LocationStoreProvider.requireLayoutNode(this).density.getDensity();
    }

    @Override
    public final float getFontScale() {
        return LocationStoreProvider.requireLayoutNode(this).density.getFontScale();
    }

    @Override
    public final void onDetach() {
        cancelPointerJob();
    }
}
