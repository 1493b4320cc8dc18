/*
 * Builds one shared AppConfig from a ConfigSeed when the class first initializes.
 */
package unnamed;

public abstract class ConfigHolder {
    public static final AppConfig config;

    static {
        ConfigSeed configSeed = new ConfigSeed(29);
        config = new AppConfig(configSeed);
    }
}
