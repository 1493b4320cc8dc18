package unnamed;

/**
 * A source of events that handlers subscribe to: the push SDK's session service, which tells its
 * handlers of the session and of the app's focus.
 */
public interface EventSource {
}
