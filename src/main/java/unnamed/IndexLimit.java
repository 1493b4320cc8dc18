package unnamed;

import kotlin.ranges.ClosedFloatingPointRange;

/**
 * The range 0..last of a tab bar's thumb position (a Kotlin ClosedFloatingPointRange of floats),
 * last being the index of the last tab; -1 for a bar without tabs leaves it empty.
 */
public final class IndexLimit implements ClosedFloatingPointRange<Float> {
    public final int last;

    public IndexLimit(int last) {
        this.last = last;
    }

    @Override
    public Float getStart() {
        return 0.0f;
    }

    @Override
    public Float getEndInclusive() {
        return (float) last;
    }

    @Override
    public boolean contains(Float value) {
        return lessThanOrEquals(getStart(), value) && lessThanOrEquals(value, getEndInclusive());
    }

    @Override
    public boolean isEmpty() {
        return !lessThanOrEquals(getStart(), getEndInclusive());
    }

    @Override
    public boolean lessThanOrEquals(Float a, Float b) {
        return a <= b;
    }
}
