/*
 * Tests an int by boxing it to Integer and asking the wrapped set whether it contains that value.
 * A set holding other number types, such as Long, never matches.
 */
package unnamed;

import java.util.Set;
import java.util.function.IntPredicate;

public final class SetMembershipPredicate implements IntPredicate {
    public final Set set;

    public SetMembershipPredicate(Set set) {
        this.set = set;
    }

    @Override
    public final boolean test(int i) {
        return this.set.contains(Integer.valueOf(i));
    }
}
