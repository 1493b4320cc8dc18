package unnamed;

public final class DelegatingSetter extends BaseDelegate {
    public DelegatingSetter(DelegateConfig c) {
        super(c);
    }

    public final void setLevel(int i) {
        beforeWrite();
        SettingsStore.applyLevel((SettingsStore) this.target, i);
    }

    public final void setEnabled(boolean z) {
        beforeWrite();
        SettingsStore.applyEnabled((SettingsStore) this.target, z);
    }
}
