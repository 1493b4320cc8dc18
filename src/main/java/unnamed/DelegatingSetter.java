package unnamed;

public final class DelegatingSetter extends BaseBuilder {
    public DelegatingSetter(GeneratedMessageBase c) {
        super(c);
    }

    public final void setLevel(int i) {
        copyOnWrite();
        SettingsStore.applyLevel((SettingsStore) this.instance, i);
    }

    public final void setEnabled(boolean z) {
        copyOnWrite();
        SettingsStore.applyEnabled((SettingsStore) this.instance, z);
    }
}
