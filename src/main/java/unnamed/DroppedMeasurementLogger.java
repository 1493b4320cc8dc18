/*
 * Consumer that takes an InstrumentRegistration and logs at FINE level, through that
 * registration's logger, that a measurement recorded outside the instrument's registered callback
 * was dropped, naming the instrument by its descriptor name.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.Level;

public final class DroppedMeasurementLogger
implements Consumer {
    public final ArrayBlockingQueue queue;

    public DroppedMeasurementLogger(ArrayBlockingQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void accept(Object object) {
        InstrumentRegistration registration = (InstrumentRegistration)object;
        this.queue.size();
        Verifier.verify(CallbackRegistry.currentState, CallbackRegistry.callbackState);
        registration.logger.log(Level.FINE, WidgetHelper.concatBuilderStrings(new StringBuilder("Measurement recorded for instrument "), registration.descriptor.name, " outside callback registered to instrument. Dropping measurement."), null);
    }
}
