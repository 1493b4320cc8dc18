package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Iterates the trie part of a persistent vector (kotlinx.collections.immutable TrieIterator): the
 * leaves are arrays of 32 elements under levels of 32-wide arrays; rootShift is 5 bits per level
 * below the root. l is the index of the next element, size the number in the trie.
 */
public final class TrieIterator implements ListIterator {
    private final int height;
    private final Object[] path;
    private boolean isInRightEdge;
    public int l;
    public final int size;

    public TrieIterator(Object[] root, int index, int size, int rootShift) {
        this.l = index;
        this.size = size;
        this.height = rootShift / 5 + 1;
        this.path = new Object[height];
        this.isInRightEdge = index == size;
        path[0] = root;
        fillPath(index - (isInRightEdge ? 1 : 0), 1);
    }

    private void fillPath(int index, int startLevel) {
        int shift = (height - startLevel) * 5;
        for (int level = startLevel; level < height; level++) {
            path[level] = ((Object[]) path[level - 1])[(index >> shift) & 31];
            shift -= 5;
        }
    }

    private void fillPathIfNeeded(int indexPredicate) {
        int shift = 0;
        while (((l >> shift) & 31) == indexPredicate) {
            shift += 5;
        }
        if (shift > 0) {
            int level = height - 1 - shift / 5;
            fillPath(l, level + 1);
        }
    }

    private Object elementAtCurrentIndex() {
        return ((Object[]) path[height - 1])[l & 31];
    }

    @Override
    public boolean hasNext() {
        return l < size;
    }

    @Override
    public boolean hasPrevious() {
        return l > 0;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object result = elementAtCurrentIndex();
        l++;
        if (l == size) {
            isInRightEdge = true;
            return result;
        }
        fillPathIfNeeded(0);
        return result;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        l--;
        if (isInRightEdge) {
            isInRightEdge = false;
            return elementAtCurrentIndex();
        }
        fillPathIfNeeded(31);
        return elementAtCurrentIndex();
    }

    @Override
    public int nextIndex() {
        return l;
    }

    @Override
    public int previousIndex() {
        return l - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
