package unnamed;

import kotlinx.coroutines.JobSupport;

/**
 * Holds a session value and the job that produces it; both are cleared together under the
 * holder's lock.
 */
public final class SessionHolder {
    public JobSupport job;
    public Object value;
}
