/*
 * Key built from two sets and a TimeRange. Two keys are equal when all three fields are equal, and
 * the hash code combines the same three fields.
 */
package unnamed;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class SetTripleKey {
    public final Set config;
    public final TimeRange executor;
    public final Set rule;

    public SetTripleKey(Set set, TimeRange timeRange, Set set2) {
        this.config = set;
        this.executor = timeRange;
        this.rule = set2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Class cls = null;
        if (other != null) {
            cls = other.getClass();
        }
        // Checking for the exact class also rejects null, because cls stays null in that case.
        if (!SetTripleKey.class.equals(cls)) {
            return false;
        }
        SetTripleKey setTripleKey = (SetTripleKey) other;
        if (!Intrinsics.areEqual(this.config, setTripleKey.config) || !Intrinsics.areEqual(this.executor, setTripleKey.executor) || !Intrinsics.areEqual(this.rule, setTripleKey.rule)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For example, hashes 1, 2 and 3 for config, executor and rule give ((1*31)+2)*31+3 =
        // 1026.
        return this.rule.hashCode() + ((this.executor.hashCode() + (this.config.hashCode() * 31)) * 31);
    }
}
