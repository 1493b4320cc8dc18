package unnamed;

/** A keyed entry of a {@link SortedList}; an empty key is dropped. */
public final class Entry {
    public final String key;

    public Entry(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
