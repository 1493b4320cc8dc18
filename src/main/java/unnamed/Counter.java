/*
 * Abstract counter with read, write and tag accessors; increment adds one by reading, then
 * writing.
 */
package unnamed;

public abstract class Counter {
    public abstract int getCount();

    public abstract void setCount(int count);

    public static void increment(Counter counter) {
        counter.setCount(counter.getCount() + 1);
    }

    public abstract Object getTag();
}
