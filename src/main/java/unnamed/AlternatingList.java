package unnamed;

/**
 * Every other element of an array of alternating keys and values (Guava's
 * RegularImmutableMap.KeysOrValuesAsList): offset 0 lists the keys, offset 1 the values.
 */
public final class AlternatingList extends ImmutableListBase {
    public final transient Object[] alternatingKeysAndValues;
    public final transient int offset;
    public final transient int size;

    public AlternatingList(Object[] alternatingKeysAndValues, int offset, int size) {
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be less than size (" + size + ")");
        }
        return alternatingKeysAndValues[index * 2 + offset];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isPartialView() {
        return true;
    }
}
