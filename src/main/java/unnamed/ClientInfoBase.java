package unnamed;

/**
 * Base of datatransport's client info (sm, whose client type is always ANDROID_FIREBASE):
 * nothing is called on it, and equality goes through sm.
 */
public abstract class ClientInfoBase {
}
