package unnamed;

/**
 * The keys or the values of a map that keeps keys and values alternately in one array, as an
 * immutable list: element i is array[2 * i + offset].
 */
public final class ImmutableKeyList extends ImmutableListBase {
    public final transient Object[] alternatingKeysAndValues;
    public final transient int offset;
    public final transient int size;

    public ImmutableKeyList(Object[] alternatingKeysAndValues, int offset, int size) {
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        com.google.common.base.Preconditions.checkElementIndex(index, this.size);
        return this.alternatingKeysAndValues[index * 2 + this.offset];
    }

    @Override
    public int size() {
        return this.size;
    }
}
