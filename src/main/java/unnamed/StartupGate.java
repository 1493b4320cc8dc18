package unnamed;

public interface StartupGate {
    /**
     * Evaluated once, when the interface initializes; the value is always true.
     */
    public static final boolean begin = begin();

    // Touching ConfigHolder2 forces its initialization
    static boolean begin() {
        ConfigHolder2 config = ConfigHolder2.INSTANCE;
        return true;
    }
}
