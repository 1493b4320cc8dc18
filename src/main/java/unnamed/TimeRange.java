/*
 * Value object holding a start and end Instant plus two LocalDateTime values. It is compared and
 * hashed over all four fields with nulls allowed. The constructor neither checks nor orders the
 * values.
 */
package unnamed;

import java.time.Instant;
import java.time.LocalDateTime;
import kotlin.jvm.internal.Intrinsics;

public final class TimeRange {
   public final Instant start;
   public final Instant end;
   public final LocalDateTime startLocal;
   public final LocalDateTime endLocal;

   public TimeRange(Instant start, Instant end, LocalDateTime startLocal, LocalDateTime endLocal) {
      this.start = start;
      this.end = end;
      this.startLocal = startLocal;
      this.endLocal = endLocal;
   }

   @Override
   public final int hashCode() {
      Instant instant = this.start;
      int lastHash = 0;
      // Computes ((h(start)·31 + h(end))·31 + h(startLocal))·31 + h(endLocal), using 0 for each
      // null field, so a range with all four fields null hashes to 0.
      int result = (instant != null ? instant.hashCode() : 0) * 31;
      instant = this.end;
      result = (result + (instant != null ? instant.hashCode() : 0)) * 31;
      LocalDateTime dateTime = this.startLocal;
      result = (result + (dateTime != null ? dateTime.hashCode() : 0)) * 31;
      dateTime = this.endLocal;
      if (dateTime != null) {
         lastHash = dateTime.hashCode();
      }

      return result + lastHash;
   }

   @Override
   public final boolean equals(Object other) {
      // The same instance returns true at once. Otherwise the fields are compared in declaration
      // order with Intrinsics.areEqual, which treats two nulls as equal, and the first mismatch
      // returns false.
      if (this == other) {
         return true;
      } else if (!(other instanceof TimeRange)) {
         return false;
      } else {
         TimeRange range = (TimeRange)other;
         if (!Intrinsics.areEqual(this.start, range.start)) {
            return false;
         } else if (!Intrinsics.areEqual(this.end, range.end)) {
            return false;
         } else if (!Intrinsics.areEqual(this.startLocal, range.startLocal)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.endLocal, range.endLocal);
         }
      }
   }
}
