package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state of Room's multi-instance invalidation client that its table observer reads: whether
 * the client was stopped, the invalidation service it is bound to (null until connected) and the
 * id the service gave this client.
 */
public final class MultiInstanceClient {
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public volatile InvalidationService service;
    public int clientId;
}
