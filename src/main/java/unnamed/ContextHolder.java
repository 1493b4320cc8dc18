package unnamed;

import io.opentelemetry.context.Context;
import java.util.logging.Logger;

/**
 * OpenTelemetry's context storage kept per thread (ThreadLocalContextStorage): CURRENT_CONTEXT
 * holds the thread's current context, which {@link ContextScope} puts back when it closes.
 */
public final class ContextHolder {
    public static final Logger LOGGER = Logger.getLogger(ContextHolder.class.getName());

    public static final ThreadLocal<Context> CURRENT_CONTEXT = new ThreadLocal<>();

    /** The thread's current context; the root context while none was attached. */
    public Context current() {
        Context context = CURRENT_CONTEXT.get();
        return context != null ? context : Context.root();
    }
}
