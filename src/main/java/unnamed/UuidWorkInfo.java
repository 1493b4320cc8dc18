/*
 * WorkRequest subclass that only forwards its id, WorkSpec and tag set to the base constructor.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.UUID;
import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

public final class UuidWorkInfo extends WorkRequest {
    public UuidWorkInfo(UUID uuid, WorkSpec workSpecRecord, LinkedHashSet entries) {
        super(uuid, workSpecRecord, entries);
    }
}
