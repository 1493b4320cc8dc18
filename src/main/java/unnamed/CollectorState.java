package unnamed;

import java.util.ArrayList;

/**
 * Values gathered for a collector and not handed on yet; SuspendingSteps.execute hands them on.
 */
public final class CollectorState {
    public final ArrayList values = new ArrayList();
}
