package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A collector's slot in a shared flow (ObjectPool): tryAcquire takes a free slot for a new
 * collector, collectResumes frees it and hands back the continuations to resume.
 */
public abstract class Slot {
    public abstract boolean tryAcquire(ObjectPool pool);

    public abstract Continuation[] collectResumes(ObjectPool pool);
}
