/*
 * Immutable health record holding an instant, an optional zone offset, metadata and an integer
 * protection code. Value equality and hashing cover all four fields. The static table maps the
 * names "protected" and "unprotected" to codes 1 and 2. The constructor stores protectionUsed
 * without checking it against that table.
 */
package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;
import androidx.health.connect.client.records.metadata.Metadata;
import kotlin.jvm.internal.Intrinsics;

/**
 * Health record of a sexual activity event together with the protection that was used.
 */
public final class SexualActivityRecord2 implements DeviceProvider {
    /** Maps the protection names to their stored values. */
    public static final Map protectionLevels;

    public final Instant time;
    public final ZoneOffset zoneOffset;
    public final Metadata metadata;
    public final int protectionUsed;

    static {
        // The entries are built in array order, from which mapOfPairs creates the table.
        Pair2[] pairs = new Pair2[2];
        pairs[0] = new Pair2("protected", 1);
        pairs[1] = new Pair2("unprotected", 2);
        protectionLevels = OptionalUtils.mapOfPairs(pairs);
        AppUtilsKt.invertMap(protectionLevels);
    }

    public SexualActivityRecord2(int protectionUsed, Metadata recordMetadata, Instant instant, ZoneOffset zoneOffset) {
        this.time = instant;
        this.zoneOffset = zoneOffset;
        this.metadata = recordMetadata;
        this.protectionUsed = protectionUsed;
    }

    @Override // unnamed.DeviceProvider
    public final Metadata getDevice() {
        return this.metadata;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SexualActivityRecord2)) {
            return false;
        }
        SexualActivityRecord2 other = (SexualActivityRecord2) obj;
        // Only zoneOffset is compared with the null-safe Intrinsics.areEqual. time and metadata
        // are called directly, so both are expected to be non-null.
        return this.protectionUsed == other.protectionUsed && this.time.equals(other.time) && Intrinsics.areEqual(this.zoneOffset, other.zoneOffset) && this.metadata.equals(other.metadata);
    }

    public final int hashCode() {
        // The hash seeds with protectionUsed * 31, folds in time through hashStep, adds the zone
        // offset's hash (0 when null), multiplies by 31 and adds the metadata hash.
        int hash = WidgetUtils.hashStep(this.protectionUsed * 31, 31, this.time);
        ZoneOffset zoneOffset = this.zoneOffset;
        hash = (hash + (zoneOffset != null ? zoneOffset.hashCode() : 0)) * 31;
        return this.metadata.hashCode() + hash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SexualActivityRecord(time=");
        sb.append(this.time);
        sb.append(", zoneOffset=");
        sb.append(this.zoneOffset);
        sb.append(", protectionUsed=");
        sb.append(this.protectionUsed);
        sb.append(", metadata=");
        // The text starts with "SexualActivityRecord(" and ends with ')'.
        return WidgetUtils.appendAndClose(sb, this.metadata, ')');
    }
}
