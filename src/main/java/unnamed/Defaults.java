package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class Defaults {
    public static final ConfigRegistry registry;

    static {
        // Collections.EMPTY_LIST is never null, so registry is always a new ConfigRegistry.
        List list = Collections.EMPTY_LIST;
        ConfigRegistry configRegistry = new ConfigRegistry();
        if (list != null) {
            registry = configRegistry;
        } else {
            Failures.throwNull("Null entries");
            throw new AssertionError();
        }
    }

    /** Read by a client to make sure these defaults are set up before it starts. */
    public static int VALUE;
}
