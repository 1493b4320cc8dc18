package unnamed;

/**
 * Callback that ServiceCallback.onResult hands its result to across the binder; nothing calls a
 * member of it.
 */
public interface ResultCallback2 {
}
