package unnamed;

import java.util.List;
import java.util.logging.Logger;

/**
 * An observable instrument's measurement as a callback sees it (OpenTelemetry's
 * SdkObservableMeasurement): the instrument's descriptor, the storages its measurements go to,
 * and the logger that reports measurements it has to drop.
 */
public final class InstrumentRegistration {
    public final ThrottledLogger logger = new ThrottledLogger(Logger.getLogger(InstrumentRegistration.class.getName()));
    public final InstrumentSpec descriptor;
    public final List storages;

    public InstrumentRegistration(InstrumentSpec descriptor, List storages) {
        this.descriptor = descriptor;
        this.storages = storages;
    }
}
