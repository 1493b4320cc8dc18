package unnamed;

/** A registry of configuration entries, empty as {@link Defaults} builds it. */
public final class ConfigRegistry {
}
