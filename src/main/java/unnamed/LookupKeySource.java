package unnamed;

/**
 * A LookupSource that names the key (the device language) that SettingsResolver looks up within a
 * variant section.
 */
public interface LookupKeySource extends LookupSource {
    String getKey();
}
