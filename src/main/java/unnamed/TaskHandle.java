package unnamed;

/** A piece of work that a {@link DelegatingTask} runs; it may throw anything. */
public interface TaskHandle {
    void run() throws Throwable;
}
