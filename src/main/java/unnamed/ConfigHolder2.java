package unnamed;

import kotlin.jvm.functions.Function0;

public final class ConfigHolder2 {
    public final Function0 config;

    public ConfigHolder2(Function0 config) {
        // getClass() makes a null config fail here with NullPointerException.
        config.getClass();
        this.config = config;
    }
}
