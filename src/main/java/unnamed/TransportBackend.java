package unnamed;

import com.google.android.datatransport.runtime.backends.BackendResponse;

import java.util.List;

/**
 * A datatransport backend (the runtime's TransportBackend): sends a batch of a transport context's
 * stored events and tells how it went.
 */
public interface TransportBackend {
    BackendResponse send(TransportContext context, List events);
}
