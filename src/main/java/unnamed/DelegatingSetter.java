/*
 * Builder for a SettingsStore message. Each setter calls copyOnWrite first and then applies the
 * value to the builder's instance.
 */
package unnamed;

public final class DelegatingSetter extends BaseBuilder {
    public DelegatingSetter(GeneratedMessageBase c) {
        super(c);
    }

    public final void setLevel(int level) {
        copyOnWrite();
        SettingsStore.applyLevel((SettingsStore) this.instance, level);
    }

    public final void setEnabled(boolean enabled) {
        copyOnWrite();
        SettingsStore.applyEnabled((SettingsStore) this.instance, enabled);
    }
}
