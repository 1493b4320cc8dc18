/*
 * Supplies a per-install UUID whose lookup is wrapped in a lazy holder and deferred until first
 * use. The supplier reads PREFS_OS_INSTALL_ID from the preference store and parses it; when absent
 * it generates a random UUID, writes its text under the OneSignal preference name, and returns it,
 * so later lookups find the stored value.
 */
package unnamed;

import java.util.UUID;

public final class InstallIdProvider implements IdentityProvider
{
    public final SynchronizedLazyHolder installId;
    public final PreferenceStore preferences;

    public InstallIdProvider(PreferenceStore preferences)
    {
        // Fails with NullPointerException at construction, not at first lookup, when no store is
        // given.
        preferences.getClass();
        this.preferences = preferences;
        ValueSupplier2 lambda = new InstallIdSupplier();
        this.installId = new SynchronizedLazyHolder(lambda);
    }

    // Reads the stored install id, or creates and stores a new one
    public final class InstallIdSupplier extends LambdaBase implements ValueSupplier2 {
        public InstallIdSupplier() {
            super(0);
        }

        @Override
        public final Object invoke() {
            InstallIdProvider provider = InstallIdProvider.this;
            PreferenceStore preferences = provider.preferences;
            String key = "PREFS_OS_INSTALL_ID";
            String action = PreferenceReader.getString(key, preferences);
            if (action != null) {
                // UUID.fromString throws IllegalArgumentException if the stored text is not a
                // valid UUID.
                return UUID.fromString(action);
            } else {
                UUID installId = UUID.randomUUID();
                PreferenceStore store = provider.preferences;
                // The cast requires the store to also implement PreferenceWriter, otherwise
                // ClassCastException.
                PreferenceWriter writer = (PreferenceWriter) store;
                String name = installId.toString();
                writer.putString("OneSignal", "PREFS_OS_INSTALL_ID", name);
                return installId;
            }
        }
    }
}
