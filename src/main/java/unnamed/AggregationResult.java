/*
 * Holds the outcome of an aggregation as two maps, one holding long values and one holding double
 * values, plus a set of data origins. resolve looks up a spec's key in whichever map matches the
 * kind of the spec's transform and applies the transform to the value it finds. Equality, hashing
 * and the string form all cover the same three fields.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import java.util.Map;
import java.util.Set;

public final class AggregationResult {
   public final Map longValues;
   public final Map doubleValues;
   public final Set dataOrigins;

   public AggregationResult(Map longValues, Map doubleValues, Set dataOrigins) {
      super();
      this.longValues = longValues;
      this.doubleValues = doubleValues;
      this.dataOrigins = dataOrigins;
   }

   /**
    * Picks the map by the transform's type: a LongTransform reads longValues and a DoubleTransform
    * reads doubleValues. A key missing from that map returns null without invoking the transform.
    * Any other transform type goes to ThrowingHelpers.throwCodecException.
    */
   public final Object resolve(AggregationSpec spec) {
      Function1 transform = spec.transform;
      if (transform instanceof LongTransform) {
         Long longValue = (Long)this.longValues.get(spec.key());
         return longValue != null ? transform.invoke(longValue) : null;
      } else if (transform instanceof DoubleTransform) {
         Double doubleValue = (Double)this.doubleValues.get(spec.key());
         return doubleValue != null ? transform.invoke(doubleValue) : null;
      } else {
         ThrowingHelpers.throwCodecException();
         return null;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         Class otherClass = other != null ? other.getClass() : null;
         // Requires the exact same class, so a null argument fails here because otherClass is then
         // null.
         if (AggregationResult.class.equals(otherClass)) {
            AggregationResult result = (AggregationResult)other;
            // Both maps are compared with their own equals, so they must be non-null; dataOrigins
            // goes through ObjectUtils.areEqual instead.
            if (this.longValues.equals(result.longValues)
                  && this.doubleValues.equals(result.doubleValues)
                  && ObjectUtils.areEqual(this.dataOrigins, result.dataOrigins)) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Combines the fields as (longHash * 31 + doubleHash) * 31 + originsHash, matching the
      // fields equals compares.
      int hash = this.longValues.hashCode() * 31;
      int hash1 = (this.doubleValues.hashCode() + hash) * 31;
      return this.dataOrigins.hashCode() + hash1;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("AggregationResult(longValues=");
      builder.append(this.longValues);
      builder.append(", doubleValues=");
      builder.append(this.doubleValues);
      builder.append(", dataOrigins=");
      builder.append(this.dataOrigins);
      builder.append(')');
      return builder.toString();
   }
}
