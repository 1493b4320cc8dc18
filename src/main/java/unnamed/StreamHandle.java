/*
 * Wraps a ReadableFile so that compact succeeds at most once and the handle can be closed once.
 * started and closed are atomic flags. release claims started before compacting, and close claims
 * closed, sets the owner's inUse flag to false and drops the file reference.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class StreamHandle implements Closeable {
    public final ArrayList handleList;
    public final RuntimeHolder owner;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicReference handle = new AtomicReference();

    public StreamHandle(RuntimeHolder holder, ArrayList arrayList, ReadableFile readableFile) {
        this.owner = holder;
        this.handleList = arrayList;
        this.handle.set(readableFile);
    }

    public final void release() throws IOException {
        // Returns without doing anything after close, or when another call has already claimed
        // started.
        if (this.closed.get() || !this.started.compareAndSet(false, true)) {
            return;
        }
        try {
            ReadableFile readableFile = (ReadableFile) this.handle.get();
            Objects.requireNonNull(readableFile);
            readableFile.compact();
        } catch (IOException e) {
            // A failed compact clears started so a later release can try again; after a success,
            // started stays set.
            this.started.set(false);
            throw e;
        }
    }

    @Override
    public final void close() {
        // Only the first close acts; later calls do nothing.
        if (this.closed.compareAndSet(false, true)) {
            ((AtomicBoolean) this.owner.inUse).set(false);
            this.handle.set(null);
        }
    }
}
