package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A collector's slot in a shared flow that keeps its place in the buffer: tryAccept takes the
 * slot for a new collector, takeResult frees it and hands back the continuations to resume.
 */
public abstract class Selector {
    public abstract boolean tryAccept(ObjectPool pool);

    public abstract Continuation[] takeResult(ObjectPool pool);
}
