package unnamed;

/** The number an {@link AppConfig} is built from. */
public final class ConfigSeed {
    public final int value;

    public ConfigSeed(int value) {
        this.value = value;
    }
}
