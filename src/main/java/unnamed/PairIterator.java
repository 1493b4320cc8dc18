package unnamed;

public final class PairIterator extends StateSlot {
   public final StateOwner owner;

   public PairIterator(StateOwner owner) {
      this.owner = owner;
   }

   @Override
   public final Object next() {
      // Slots are read in adjacent pairs, so each call advances the index by two.
      int index = super.index;
      super.index = index + 2;
      Object[] slots = super.slots;
      return new DelegatedStateValue(this.owner, slots[index], slots[index + 1]);
   }
}
