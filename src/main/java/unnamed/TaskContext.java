package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * A place to run the push SDK's start-up work: a named executor.
 */
public final class TaskContext {
    public final String name;
    public final ExecutorService executor;

    public TaskContext(String name, ExecutorService executor) {
        this.name = name;
        this.executor = executor;
    }

    @Override
    public String toString() {
        return "TaskContext(" + name + ")";
    }
}
