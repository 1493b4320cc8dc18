/*
 * Represents the outcome of an availability check as one of two shapes: Success, which carries an
 * AvailabilityResult, or the Unavailable singleton. Both have value equality, so callers can
 * compare states with equals rather than by reference. toString prints the variant name and, for
 * Success, the wrapped result.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AvailabilityState {
    private AvailabilityState() {
    }

    public static final class Success extends AvailabilityState {
        public final AvailabilityResult result;

        public Success(AvailabilityResult result) {
            super((DefaultConstructorMarker) null);
            this.result = result;
        }

        public int hashCode() {
            return this.result.hashCode();
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Success)) {
                return false;
            }
            // Equality compares results with Intrinsics.areEqual. hashCode calls result.hashCode, so result must
            // not be null.
            return Intrinsics.areEqual(this.result, ((Success) obj).result);
        }

        public String toString() {
            return "Success(result=" + this.result + ")";
        }
    }

    public static final class Unavailable extends AvailabilityState {
        /**
         * Unavailable has a private constructor, so this field is the only instance code outside
         * the class can use.
         */
        public static final Unavailable INSTANCE = new Unavailable();

        private Unavailable() {
            super((DefaultConstructorMarker) null);
        }

        public int hashCode() {
            // A fixed hash agrees with equals because every Unavailable compares equal to every
            // other.
            return 259983066;
        }

        public boolean equals(Object obj) {
            return this == obj || (obj instanceof Unavailable);
        }

        public String toString() {
            return "Unavailable";
        }
    }

    /**
     * The DefaultConstructorMarker argument is ignored; both subclasses pass null.
     */
    public AvailabilityState(DefaultConstructorMarker DefaultConstructorMarker) {
        this();
    }
}
