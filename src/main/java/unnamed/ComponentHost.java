package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Lifecycle contract: start, stop, readiness, session attach and state dump.
 */
public interface ComponentHost {

    void start();

    SessionHandle attachSession(SessionHandle session);

    void stop();

    boolean isReady();

    void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    ConnectionStatus getStatsHolder();
}
