/*
 * Walks a trie node's buffer in which keys and values sit in alternating slots, returning each
 * pair wrapped as a DelegatedStateValue tied to the owner.
 */
package unnamed;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeBaseIterator;

public final class PairIterator extends TrieNodeBaseIterator {
   public final StateReference owner;

   public PairIterator(StateReference owner) {
      this.owner = owner;
   }

   @Override
   public final Object next() {
      int index = getIndex();
      // Advances two slots per pair; for example, index 4 reads the key at slot 4 and the value at
      // slot 5, and leaves the index at 6.
      setIndex(index + 2);
      Object[] slots = getBuffer();
      return new DelegatedStateValue(this.owner, slots[index], slots[index + 1]);
   }
}
