package unnamed;

/** The scope a SourceLoadSuspendFunction runs in; the load reads nothing from it. */
public interface ContainerState {
}
