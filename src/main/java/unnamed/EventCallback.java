package unnamed;

/**
 * Callback that ServiceCallback.onEvent hands its event to across the binder; NoOpCallback2 is
 * the one that does nothing, and nothing calls a member of it.
 */
public interface EventCallback {
}
