/*
 * Keeps retained objects in a MutableScatterSet. clearAll visits every occupied slot, reads
 * through any ObjectList it finds there, and then clears the set. The entries are still in place
 * while they are visited, because the clear comes only after the walk.
 */
package unnamed;

import androidx.collection.MutableScatterSet;
import androidx.collection.ObjectList;

public final class TrackedObjectSet implements RetainedValuesStore {
  public boolean  clearing;
  public boolean  pendingClear;
  public final MutableScatterSet entries   = new MutableScatterSet();
  public boolean  active     = true;

  public final void clearAll() {
      MutableScatterSet localEntries = entries;
      Object[] objects = localEntries.elements;
      long[] control = localEntries.metadata;
      // last is the index of the final control word that is walked; metadata shorter than two
      // words skips the walk.
      int last = control.length - 2;
      if (last >= 0) {
        int index = 0;
        // Walks the occupied slots, eight control bytes per group.
        while (true) {
          long bitset = control[index];
          // Skips a group of eight control bytes in which no slot is occupied.
          if ((~bitset << 7 & bitset & 0x8080808080808080L) != 0x8080808080808080L) {
            // Gives 8 slots for each group before the last and 7 for the last; when index equals
            // last, the shift yields 1.
            int count = 8 - (~(index - last) >>> 31);
            for (int i = 0; i < count; i++) {
              // A low byte below 0x80 marks an occupied slot, and its element sits at index * 8 +
              // i.
              if ((bitset & 0xFFL) < 0x80L) {
                  Object key = objects[(index<<3) + i];
                  // Only ObjectList entries are read into, and the loop stops at _size rather than
                  // at the length of the backing array.
                  if (key instanceof ObjectList) {
                      ObjectList set = (ObjectList) key;
                      Object[] elements = set.content;
                      int length = set._size;
                      for (int jj = 0; jj < length; ++jj) {
                          Object element = elements[jj];
                      }
                  }
              }
              bitset >>= 8;
            }
            if (count != 8) break;
          }
          if (index == last) break;
          index++;
        }
      }
      localEntries.clear();
  }
}
