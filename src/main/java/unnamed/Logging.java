package unnamed;

import java.util.logging.Logger;

public abstract class Logging {
    public static final int MODE;

    static {
        MODE = 0;
        Logger.getLogger(Logging.class.getName());
    }
}
