/*
 * Receives four kinds of list update, each reported as a pair of ints.
 */
package unnamed;

public interface DiffUpdateCallback {

    void onInserted(int first, int second);

    void onRemoved(int first, int second);

    void onMoved(int first, int second);

    void onChanged(int first, int second);
}
