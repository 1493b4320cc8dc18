package unnamed;

/** Abstract base of a task type ({@link BaseTask}); it declares nothing itself. */
public abstract class AbstractTask {
}
