package unnamed;

/**
 * Builder of a primitive array that grows as elements are appended: build gives the finished
 * value, ensureCapacity makes room, getCount tells how many elements it holds.
 */
public abstract class ArrayBuilderBase {
    public abstract Object build();

    public abstract void ensureCapacity(int requiredCapacity);

    public abstract int getCount();
}
