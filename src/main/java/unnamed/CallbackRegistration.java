/*
 * Holds the instrument descriptors for one callback, built by mapping each list element through
 * IndexedMapper(8), and prints them in toString.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public final class CallbackRegistration {
    public final List instrumentDescriptors;

    static {
        Logger.getLogger(CallbackRegistration.class.getName());
    }

    public CallbackRegistration(List list, TaskRunner taskRunner) {
        new AtomicBoolean(false);
        new HistogramBoundaries(0.08333333333333333, 5.0);
        new HistogramBoundaries(0.016666666666666666, 1.0);
        instrumentDescriptors = (List) list.stream().map(new IndexedMapper(8)).collect(Collectors.toList());
        // An empty result is refused: Preconditions.illegalState gets the message, and a
        // NullPointerException follows if that call returns, so no registration without
        // instruments is ever built.
        if (instrumentDescriptors.size() == 0) {
            Preconditions.illegalState("Callback with no instruments is not allowed");
            throw new NullPointerException();
        }
        list.stream().flatMap(new IndexedMapper(9)).findAny().isPresent();
    }

    @Override
    public final String toString() {
        return "CallbackRegistration{instrumentDescriptors=" + this.instrumentDescriptors + "}";
    }
}
