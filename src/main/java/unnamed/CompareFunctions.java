package unnamed;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function2;

/**
 * The two pair orderings NameComparator kinds 7 and 8 call: FIRST_COMPARISON orders two pairs by
 * their first values, SECOND_COMPARISON by their second values, each in the values' natural order
 * with null first.
 */
public final class CompareFunctions {

    public static final Function2<Object, Object, Integer> FIRST_COMPARISON =
            (a, b) -> ComparisonsKt.compareValues((Comparable) ((Pair) a).getFirst(), (Comparable) ((Pair) b).getFirst());

    public static final Function2<Object, Object, Integer> SECOND_COMPARISON =
            (a, b) -> ComparisonsKt.compareValues((Comparable) ((Pair) a).getSecond(), (Comparable) ((Pair) b).getSecond());

    private CompareFunctions() {
    }
}
