/*
 * Makes ids of the form "local-" plus a random UUID, and recognizes them by that prefix with a
 * case-sensitive check.
 */
package unnamed;

import kotlin.text.StringsKt;
import java.util.UUID;

public final class LocalIdUtil {
    public static final LocalIdUtil INSTANCE = new LocalIdUtil();

    private LocalIdUtil() {
    }

    public static String newLocalId() {
        return "local-" + UUID.randomUUID();
    }

    public static boolean isLocalId(String id) {
        return StringsKt.startsWith(id, "local-", false);
    }
}
