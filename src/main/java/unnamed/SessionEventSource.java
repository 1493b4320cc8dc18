package unnamed;

/**
 * The push SDK's session service as the session listener knows it (a TimerState).
 */
public interface SessionEventSource {
}
