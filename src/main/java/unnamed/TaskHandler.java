package unnamed;

/** A handler of tasks; {@link NoOpHandler} is the one that adds nothing. */
public interface TaskHandler {
}
