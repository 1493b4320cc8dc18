package unnamed;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineExceptionHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

/**
 * Holds the ExceptionHandlerService list, built once at class initialization from a single
 * ExceptionHandlerImpl.
 */
public abstract class ServiceLoaderHolder {
    public static final List services;

    static {
        Iterator iterator;
        try {
            iterator = Arrays.asList(new CoroutineExceptionHandler[]{new ExceptionHandlerImpl()}).iterator();
        } catch (Throwable throwable) {
            // Construction failures surface as ServiceConfigurationError and abort class
            // initialization.
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }

        // Wrap the iterator in a sequence that may be consumed once and collect it into a list
        Sequence sequence = SequencesKt.asSequence(iterator);
        services = SequencesKt.toList(SequencesKt.constrainOnce(sequence));
    }
}
