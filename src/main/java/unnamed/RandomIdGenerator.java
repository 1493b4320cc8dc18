package unnamed;

import java.util.Random;

public enum RandomIdGenerator {
    INSTANCE;

    static {
        // Loads the shared Random when running on Dalvik
        if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
            // Reading the static field makes RandomHolder initialize now; the local itself is
            // never used.
            Random random = RandomHolder.random;
        }
    }

    @Override
    public final String toString() {
        return "RandomIdGenerator{}";
    }

    RandomIdGenerator() {}
}
