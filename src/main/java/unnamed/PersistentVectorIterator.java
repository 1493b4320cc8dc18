/*
 * List iterator over a vector stored as a trie of 32-wide leaves plus a separate tail array.
 * Positions inside the trie are served by a TrieIterator, and positions past it are read from tail
 * by index. next and previous move across the border between the two in both directions.
 */
package unnamed;

public final class PersistentVectorIterator extends AbstractListIterator {

    public final Object[] tail;

    public final TrieIterator trieIterator;

    public PersistentVectorIterator(int index, int size, int rootShift, Object[] root, Object[] tail) {
        super(index, size);
        this.tail = tail;
        // rootSize is size − 1 rounded down to a multiple of 32, which is the number of elements
        // held in the trie. For example, size 70 gives 64, so indices 64 to 69 live in tail.
        int rootSize = (size - 1) & -32;
        // A start index past the trie is clamped to rootSize, so the trie iterator starts at its
        // end and the tail serves the rest.
        int trieIndex = index > rootSize ? rootSize : index;
        this.trieIterator = new TrieIterator(root, trieIndex, rootSize, rootShift);
    }

    public Object next() {
        if (hasNext()) {
            TrieIterator trieIterator2 = this.trieIterator;
            if (trieIterator2.hasNext()) {
                this.k++;
                return trieIterator2.next();
            }
            int i = this.k;
            this.k = i + 1;
            return this.tail[i - trieIterator2.l];
        }
        MultiFunctionAdapter.throwNoSuchElement();
        return null;
    }

    public Object previous() {
        if (hasPrevious()) {
            TrieIterator trieIterator2 = this.trieIterator;
            int i = this.k;
            if (i > trieIterator2.l) {
                this.k = i - 1;
                return this.tail[i - 1 - trieIterator2.l];
            }
            this.k = i - 1;
            return trieIterator2.previous();
        }
        MultiFunctionAdapter.throwNoSuchElement();
        return null;
    }
}
