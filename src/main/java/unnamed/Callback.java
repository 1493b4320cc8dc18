package unnamed;

/** Told about a SourceLoadSuspendFunction's load; the load itself calls nothing on it. */
public interface Callback {
}
