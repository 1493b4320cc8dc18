package unnamed;

/**
 * A fresh timer session, as SessionFactory creates one per call.
 */
public final class TimerSession {
}
