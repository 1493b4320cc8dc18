/*
 * Joins two lists into a new ArrayList, the first list's elements then the second's, without
 * modifying either input.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public final class ListConcatenator implements BiFunction {

    @Override
    public final Object apply(Object list1, Object list2) {
        final List<?> tempA = (List<?>) list1;
        final List<?> tempB = (List<?>) list2;
        ArrayList<Object> result = new ArrayList<>(tempA);
        result.addAll(tempB);
        return result;
    }
}
