/*
 * Declares a component that can be started and stopped, reports readiness, takes a SessionHandle,
 * dumps its state and yields a ConnectionResult.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface ComponentHost {

    void start();

    SessionHandle attachSession(SessionHandle session);

    void stop();

    boolean isReady();

    void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    ConnectionResult getStatsHolder();
}
