package unnamed;

/** Runs the items of a {@link TaskQueue2}. */
public interface Scheduler {
}
