/*
 * The static initializer builds two string sets and a UID/PID string and discards all of them;
 * only cache keeps a value, an empty HashMap shared class-wide.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public abstract class PlayCoreConfig {
    public static final HashMap cache;

    static {
        new HashSet<>(Arrays.asList(new String[]{"app_update", "review"}));
        new HashSet<>(Arrays.asList(new String[]{"native", "unity"}));
        cache = new HashMap();
        StringUtil.interleave(android.os.Process.myUid(), android.os.Process.myPid(), "UID: [", "]  PID: [", "] ")
                .concat("PlayCoreVersion");
    }
}
