package unnamed;

import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Adds nothing to WorkRequestBase and passes the id, work spec and entries straight through.
 */
public final class UuidWorkInfo extends WorkRequestBase {
    public UuidWorkInfo(UUID uuid, WorkSpecRecord workSpecRecord, LinkedHashSet entries) {
        super(uuid, workSpecRecord, entries);
    }
}
