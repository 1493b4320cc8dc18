package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shared state of a meter of the crash reporter's OpenTelemetry metrics (MeterSharedState):
 * the instruments built on it.
 */
public final class MeterState {
    public final List instruments = new CopyOnWriteArrayList();
}
