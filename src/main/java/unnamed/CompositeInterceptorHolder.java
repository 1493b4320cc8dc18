package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class CompositeInterceptorHolder {
    public final ClientComponent clientComponent;

    public final RandomIdGenerator idGenerator;
    public final Dispatcher primaryComponent;
    public final Supplier converter;

    public final Converter rawConverter;
    public final Interceptor2 interceptor;
    public final Object cachedValue = new Object();
    public volatile CachedResult result = null;

    /**
     * Each element is cast to Interceptor2 up front, so a wrong type fails here with
     * ClassCastException. An empty list uses EmptyInterceptor.INSTANCE, a single interceptor is
     * used as is, and several are chained over a fresh copy.
     */
    public CompositeInterceptorHolder(final ClientComponent clientComponent, final RandomIdGenerator idGenerator, final Dispatcher primaryComponent, final Supplier converter, final Converter rawConverter, final List<?> list) {
        this.clientComponent = clientComponent;
        this.idGenerator = idGenerator;
        this.primaryComponent = primaryComponent;
        this.converter = converter;
        this.rawConverter = rawConverter;
        final ArrayList list2 = new ArrayList();
        for (final Object next : list) {
            list2.add((Interceptor2)next);
        }
        if (list2.isEmpty()) {
            this.interceptor = EmptyInterceptor.INSTANCE;
        }
        else if (list2.size() == 1) {
            this.interceptor = (Interceptor2)list2.get(0);
        }
        else {
            this.interceptor = new ChainedInterceptor(new ArrayList(list2));
        }
    }
}
