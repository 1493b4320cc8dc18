package unnamed;

public final class ConfigHolder2 {
    public final ConfigValue config;

    public ConfigHolder2(ConfigValue config) {
        // getClass() makes a null config fail here with NullPointerException.
        config.getClass();
        this.config = config;
    }
}
