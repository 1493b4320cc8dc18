/*
 * Holds the pieces given to a span pipeline: a clock, an id generator, a resource, a supplier, a
 * sampler and span processors. The processors are folded into one SpanProcessor, so callers invoke
 * a single object whatever their count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.opentelemetry.sdk.common.Clock;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.samplers.Sampler;

public final class CompositeInterceptorHolder {
    public final Clock clientComponent;

    public final RandomIdGenerator idGenerator;
    public final Resource primaryComponent;
    public final Supplier converter;

    public final Sampler rawConverter;
    public final SpanProcessor interceptor;
    public final Object cachedValue = new Object();
    public volatile CompletableResultCode result = null;

    public CompositeInterceptorHolder(final Clock clientComponent, final RandomIdGenerator idGenerator, final Resource primaryComponent, final Supplier converter, final Sampler rawConverter, final List<?> list) {
        this.clientComponent = clientComponent;
        this.idGenerator = idGenerator;
        this.primaryComponent = primaryComponent;
        this.converter = converter;
        this.rawConverter = rawConverter;
        // Each element is cast while copying, so a list holding another type fails here with
        // ClassCastException, and a null list fails in the loop.
        final ArrayList list2 = new ArrayList();
        for (final Object next : list) {
            list2.add((SpanProcessor)next);
        }
        // No processors gives the shared EmptyInterceptor, and one processor is used unwrapped.
        // Two or more, e.g. three, are chained over a fresh copy of all three in list order.
        if (list2.isEmpty()) {
            this.interceptor = EmptyInterceptor.INSTANCE;
        }
        else if (list2.size() == 1) {
            this.interceptor = (SpanProcessor)list2.get(0);
        }
        else {
            this.interceptor = new ChainedInterceptor(new ArrayList(list2));
        }
    }
}
