package unnamed;

/**
 * Guava's ImmutableSet as the type-token code builds it: fromArray makes the set of the first n
 * elements of an array (duplicates dropped, null rejected): the shared EMPTY set for none, a
 * singleton for one, an array-backed set otherwise. needsCopy tells a set that only views a
 * larger structure, which a copy should not keep.
 */
public abstract class FrozenSet extends ImmutableSetBase {

    public static FrozenSet fromArray(int n, Object[] elements) {
        if (n == 0) {
            return ArrayFrozenSet.EMPTY;
        }
        if (n == 1) {
            return new SingletonFrozenSet(elements[0]);
        }
        FrozenSetBuilder builder = new FrozenSetBuilder();
        for (int i = 0; i < n; i++) {
            builder.add(elements[i]);
        }
        return builder.build();
    }

    public boolean needsCopy() {
        return isPartialView();
    }
}
