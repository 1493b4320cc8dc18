package unnamed;

/**
 * The task that CompositeHelper's kind-9 constructor keeps with its timeout; its library can't be
 * told, and no member of it is used.
 */
public interface TimedTask {
}
