/*
 * Forwards values from a source to a listener at most once per source version.
 */
package unnamed;

public final class VersionedObserver implements ConfigArg {
    public final ConfigArg listener;
    public int lastVersion;
    public final ParentOwner source;

    public VersionedObserver(ParentOwner source, ConfigArg listener) {
        // Starting at -1 delivers the first value unless the source version is also -1; e.g. at
        // version 3 one value passes, then later ones are skipped until the version changes.
        this.lastVersion = -1;
        this.source = source;
        this.listener = listener;
    }

    public final void subscribe() {
        this.source.addObserver(this);
    }

    @Override
    public final void onValue(Object value) {
        int version = this.source.version;
        if (this.lastVersion != version) {
            this.lastVersion = version;
            this.listener.onValue(value);
        }
    }
}
