/*
 * Immutable value type for a planned exercise session: a time interval with optional zone offsets,
 * metadata, a list of blocks, an exercise type and optional text fields. The constructor stores
 * all eleven fields, then rejects an interval that does not start strictly before it ends. equals,
 * hashCode and toString each cover every field, so a new field must be added to all three to keep
 * equal records hashing alike.
 */
package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import androidx.health.connect.client.records.metadata.Metadata;
import kotlin.jvm.internal.Intrinsics;

public final class PlannedExerciseSessionRecord implements TimeInterval {
    public final Instant startTime;
    public final ZoneOffset startZoneOffset;
    public final Instant endTime;
    public final ZoneOffset endZoneOffset;
    public final Metadata metadata;
    public final boolean hasExplicitTime;
    /**
     * Raw ArrayList of blocks; equality and hashing depend on its element order.
     */
    public final ArrayList blocks;
    public final int exerciseType;
    public final String completedExerciseSessionId;
    public final String notes;
    public final String title;

    /**
     * Argument order differs from field order: exerciseType and completedExerciseSessionId come
     * before blocks, and title comes before notes.
     */
    public PlannedExerciseSessionRecord(Instant startTime, ZoneOffset startZoneOffset, Instant endTime, ZoneOffset endZoneOffset, Metadata metadata, boolean hasExplicitTime, int exerciseType, String completedExerciseSessionId, ArrayList blocks, String title, String notes) {
        this.startTime = startTime;
        this.startZoneOffset = startZoneOffset;
        this.endTime = endTime;
        this.endZoneOffset = endZoneOffset;
        this.metadata = metadata;
        this.hasExplicitTime = hasExplicitTime;
        this.exerciseType = exerciseType;
        this.completedExerciseSessionId = completedExerciseSessionId;
        this.blocks = blocks;
        this.title = title;
        this.notes = notes;
        // The session must start before it ends.
        if (!startTime.isBefore(endTime)) {
            // Equal times fail here too, because a start and an end both at 10:00 make isBefore
            // false.
            Preconditions.fail("Failed requirement.");
            throw null;
        }
    }

    @Override
    public final Instant getEndTime() {
        return this.endTime;
    }

    @Override
    public final Instant getStartTime() {
        return this.startTime;
    }

    @Override
    public final ZoneOffset getEndZoneOffset() {
        return this.endZoneOffset;
    }

    @Override
    public final Metadata getDevice() {
        return this.metadata;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in a fixed order with multiplier 31. Null offsets and strings add 0, so
        // absent optional values still hash.
        int hash = this.startTime.hashCode() * 31;
        ZoneOffset startZoneOffset = this.startZoneOffset;
        // endTime and hasExplicitTime are folded in through WidgetUtils.mixHash and
        // WidgetHelpers.hashWithBoolean, with the same 31 multiplier.
        int withEnd = WidgetUtils.mixHash((hash + (startZoneOffset != null ? startZoneOffset.hashCode() : 0)) * 31, 31, this.endTime);
        ZoneOffset endZoneOffset = this.endZoneOffset;
        int withFlag = WidgetHelpers.hashWithBoolean((withEnd + (endZoneOffset != null ? endZoneOffset.hashCode() : 0)) * 31, 31, this.hasExplicitTime);
        int withBlocks = (this.blocks.hashCode() + withFlag) * 31;
        String title = this.title;
        int withTitle = (withBlocks + (title != null ? title.hashCode() : 0)) * 31;
        String notes = this.notes;
        // The folding order fixes the hash value, so moving a step changes hashes but not
        // equality.
        int withType = ((withTitle + (notes != null ? notes.hashCode() : 0)) * 31 + this.exerciseType) * 31;
        String completedExerciseSessionId = this.completedExerciseSessionId;
        int withSession = (withType + (completedExerciseSessionId != null ? completedExerciseSessionId.hashCode() : 0)) * 31;
        // Metadata is added last with no trailing multiply. It must be non-null, since its
        // hashCode is called directly.
        return this.metadata.hashCode() + withSession;
    }

    @Override
    public final ZoneOffset getStartZoneOffset() {
        return this.startZoneOffset;
    }

    @Override
    public final String toString() {
        // Fields appear in a different order from the constructor parameters, with blocks last.
        return "PlannedExerciseSessionRecord(startTime=" + this.startTime + ", startZoneOffset=" + this.startZoneOffset + ", endTime=" + this.endTime + ", endZoneOffset=" + this.endZoneOffset + ", hasExplicitTime=" + this.hasExplicitTime + ", title=" + this.title + ", notes=" + this.notes + ", exerciseType=" + this.exerciseType + ", completedExerciseSessionId=" + this.completedExerciseSessionId + ", metadata=" + this.metadata + ", blocks=" + this.blocks + ')';
    }

    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once, and any object that is not a record, including null, is
        // unequal.
        if (this != other) {
            if (other instanceof PlannedExerciseSessionRecord) {
                PlannedExerciseSessionRecord record = (PlannedExerciseSessionRecord) other;
                // Nullable fields go through Intrinsics.areEqual; this record's startTime,
                // endTime, blocks and metadata are called directly and must be non-null. Blocks
                // compare in order.
                if (this.startTime.equals(record.startTime) && Intrinsics.areEqual(this.startZoneOffset, record.startZoneOffset) && this.endTime.equals(record.endTime) && Intrinsics.areEqual(this.endZoneOffset, record.endZoneOffset) && this.hasExplicitTime == record.hasExplicitTime && this.blocks.equals(record.blocks) && Intrinsics.areEqual(this.title, record.title) && Intrinsics.areEqual(this.notes, record.notes) && this.exerciseType == record.exerciseType && Intrinsics.areEqual(this.completedExerciseSessionId, record.completedExerciseSessionId) && this.metadata.equals(record.metadata)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }
}
