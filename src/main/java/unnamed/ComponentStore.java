package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * datatransport's backend registry (MetadataBackendRegistry): the transport backends the runtime's
 * scheduler and uploader hand events to, by backend name.
 */
public final class ComponentStore {
    public final Context context;
    public final Map backends;

    public ComponentStore(Context context, Map backends) {
        this.context = context;
        this.backends = backends;
    }

    /** The backend registered under name, or null. */
    public TransportBackend get(String name) {
        return (TransportBackend) backends.get(name);
    }
}
