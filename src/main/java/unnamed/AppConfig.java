package unnamed;

/** A configuration built from a {@link ConfigSeed} ({@link ConfigHolder#config}). */
public final class AppConfig {
    public final ConfigSeed seed;

    public AppConfig(ConfigSeed seed) {
        this.seed = seed;
    }
}
