package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * datatransport's CCT destination (CCTDestination): the "cct" backend's endpoint name and API key,
 * and the encodings that backend takes.
 */
public final class TransportEvent {
    public static final Set supportedEncodings = Collections.unmodifiableSet(new HashSet(Arrays.asList(new Encoding("proto"), new Encoding("json"))));

    public final String name;
    public final String key;

    public TransportEvent(String name, String key) {
        this.name = name;
        this.key = key;
    }
}
