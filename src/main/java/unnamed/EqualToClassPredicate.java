/*
 * Guava Predicate that tests equality with Object.class. apply is true only for the Object class
 * itself, and hashCode and toString are both derived from Object.class.
 */
package unnamed;

import java.io.Serializable;
import com.google.common.base.Predicate;

public final class EqualToClassPredicate implements Predicate, Serializable {

    @Override
    public final boolean apply(Object input) {
        return Object.class.equals(input);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof EqualToClassPredicate) {
            // This comparison is always true, so any two instances are equal, which agrees with
            // their shared hashCode.
            return Object.class.equals(Object.class);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Object.class.hashCode();
    }

    @Override
    public final String toString() {
        return "Predicates.equalTo(" + String.valueOf(Object.class) + ")";
    }
}
