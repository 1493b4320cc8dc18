package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

/** The work queue of a single-thread executor: tasks run one at a time in the order queued. */
public final class TaskQueue extends LinkedBlockingQueue<Runnable> {
}
