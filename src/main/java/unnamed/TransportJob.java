package unnamed;

import java.util.Set;

/**
 * datatransport's transport factory (TransportFactoryImpl): the encodings a destination takes, its
 * transport context, and the runtime its transports send through.
 */
public final class TransportJob {
    public final Set supportedEncodings;
    public final TransportContext transportContext;
    public final TransportRuntime runtime;

    public TransportJob(Set supportedEncodings, TransportContext transportContext, TransportRuntime runtime) {
        this.supportedEncodings = supportedEncodings;
        this.transportContext = transportContext;
        this.runtime = runtime;
    }
}
