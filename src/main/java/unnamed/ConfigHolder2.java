package unnamed;

import kotlin.jvm.functions.Function0;

public final class ConfigHolder2 {
    public final Function0 config;

    public ConfigHolder2(Function0 config) {
        // getClass() makes a null config fail here with NullPointerException.
        config.getClass();
        this.config = config;
    }

    /** The shared holder, whose function gives Unit; reading it initializes this class. */
    public static final ConfigHolder2 INSTANCE = new ConfigHolder2(() -> kotlin.Unit.INSTANCE);
}
