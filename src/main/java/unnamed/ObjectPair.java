package unnamed;

/**
 * A pair of values: a list of entries ({@link SortedList#copyAsList()}) or two neighbouring arc
 * presets ({@link ArcPathCache}).
 */
public final class ObjectPair {
    public final Object first;
    public final Object second;

    public ObjectPair(Object list) {
        this.first = list;
        this.second = null;
    }

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
