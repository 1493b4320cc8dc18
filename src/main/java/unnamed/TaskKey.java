/*
 * Key that matches on owner identity alone: equals and hashCode ignore executor, so two keys with
 * the same owner and different executors are equal.
 */
package unnamed;

import java.util.concurrent.Executor;

import com.bumptech.glide.request.ResourceCallback;

public final class TaskKey {
    public final Executor executor;
    public final ResourceCallback owner;

    public TaskKey(ResourceCallback owner, Executor executor) {
        this.owner = owner;
        this.executor = executor;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof TaskKey)) {
            return false;
        }
        return ((TaskKey) obj).owner == this.owner;
    }

    public final int hashCode() {
        return this.owner.hashCode();
    }
}
