package unnamed;

/**
 * Guava's RegularImmutableList: an immutable list of the first size elements of an array.
 */
public final class ArrayImmutableList extends ImmutableListBase {
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(0, ImmutableCollectionBase.EMPTY_ARRAY);

    public final transient Object[] elements;
    public final transient int size;

    public ArrayImmutableList(int size, Object[] elements) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        com.google.common.base.Preconditions.checkElementIndex(index, this.size);
        return this.elements[index];
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public int copyIntoArray(Object[] dst) {
        System.arraycopy(this.elements, 0, dst, 0, this.size);
        return this.size;
    }

    @Override
    public Object[] backingArray() {
        return this.elements;
    }

    @Override
    public int arrayStart() {
        return 0;
    }

    @Override
    public int arrayEnd() {
        return this.size;
    }
}
