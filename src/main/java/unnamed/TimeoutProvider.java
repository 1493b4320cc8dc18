/*
 * A supplier that on invoke calls a static OkHttp helper with the stored timestamp and returns the
 * long result boxed. Kind 0 passes the target as an Http2Connection and any other kind as a
 * RealWebSocket, so the target must match the kind or the cast throws.
 */
package unnamed;

import okhttp3.internal.concurrent.Lockable;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.ws.RealWebSocket;

public final class TimeoutProvider implements ValueSupplier2 {
    public final int kind;
    public final Lockable target;
    public final long timestamp;

    public TimeoutProvider(Lockable target, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        long result;
        switch (this.kind) {
            case 0: {
                result = Http2Connection.H((Http2Connection)this.target, this.timestamp);
                break;
            }
            default: {
                result = RealWebSocket.d((RealWebSocket)this.target, this.timestamp);
                break;
            }
        }
        return result;
    }
}
