package unnamed;

/**
 * Generated message of a level and an enabled flag, edited through a {@link DelegatingSetter}.
 */
public final class SettingsStore extends GeneratedMessageBase {
    private static final SettingsStore DEFAULT_INSTANCE = new SettingsStore();

    static {
        GeneratedMessageBase.registerDefaultInstance(SettingsStore.class, DEFAULT_INSTANCE);
    }

    private int bitField0_;
    private int level_;
    private boolean enabled_;

    public static void applyLevel(SettingsStore instance, int value) {
        instance.bitField0_ |= 1;
        instance.level_ = value;
    }

    public static void applyEnabled(SettingsStore instance, boolean value) {
        instance.bitField0_ |= 2;
        instance.enabled_ = value;
    }

    @Override
    public Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 3:
                return new SettingsStore();
            case 4:
                return new DelegatingSetter(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
