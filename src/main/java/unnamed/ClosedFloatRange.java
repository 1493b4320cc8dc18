/*
 * Declares float range queries: start, inclusive end, containment, ordering, emptiness and a
 * FloatInterval view.
 */
package unnamed;

public interface ClosedFloatRange {

    float getEndInclusive();

    float getStart();

    boolean lessThan(float f2);

    boolean contains(float f2);

    boolean isEmpty();

    FloatInterval getRange();
}
