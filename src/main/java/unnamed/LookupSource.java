package unnamed;

/**
 * Where SettingsResolver learns which language to look a message variant up for.
 */
public interface LookupSource {
}
