/*
 * Builds one static map when the class loads, from the integer keys 1 to 6 to version info
 * objects. Keys 2 and 3 hold version 13, key 5 holds 15 and key 6 holds 16. Keys 1 and 4 hold
 * version 13 together with one shared long value.
 */
package unnamed;

import java.util.Map;

public final class ConfigTable {

    public static final ConfigTable INSTANCE = new ConfigTable();
    public static final Map TABLE;

    static {
        HealthConnectPlatformVersion version13 = new HealthConnectPlatformVersion(13);
        HealthConnectPlatformVersion version15 = new HealthConnectPlatformVersion(15);
        HealthConnectPlatformVersion version16 = new HealthConnectPlatformVersion(16);
        Long version = Long.valueOf(171302L);
        Pair2[] pairs = {
            new Pair2(Integer.valueOf(1), new HealthConnectVersionInfo(version, version13)),
            new Pair2(Integer.valueOf(2), new HealthConnectVersionInfo(version13)),
            new Pair2(Integer.valueOf(4), new HealthConnectVersionInfo(version, version13)),
            new Pair2(Integer.valueOf(3), new HealthConnectVersionInfo(version13)),
            new Pair2(Integer.valueOf(5), new HealthConnectVersionInfo(version15)),
            new Pair2(Integer.valueOf(6), new HealthConnectVersionInfo(version16)),
        };
        // TABLE is assigned only here, so it is filled before any code can read it.
        TABLE = OptionalUtils.mapOf(pairs);
    }
}
