/*
 * Captures an HTTP/2 connection, a stream id and a byte count. Later, invoke runs the connection's
 * static u call with exactly those values and returns its result, so the work happens whenever the
 * holder calls invoke.
 */
package unnamed;

import okhttp3.internal.http2.Http2Connection;

public final class ConnectionCallable implements ValueSupplier2 {
    public final Http2Connection connection;
    public final int streamId;
    public final long increment;

    public ConnectionCallable(Http2Connection connection, int streamId, long increment) {
        this.connection = connection;
        this.streamId = streamId;
        this.increment = increment;
    }

    @Override // unnamed.ValueSupplier2
    public final Object invoke() {
        return Http2Connection.u(this.connection, this.streamId, this.increment);
    }
}
