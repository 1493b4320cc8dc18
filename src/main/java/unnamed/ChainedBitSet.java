/*
 * Holds a growable bit sequence as a chain of nodes of 64 bits each: index i is in this node when
 * below 64, else at i - 64 in the next node. Operations recurse down the chain. get, set, insert
 * and remove past 63 create the next node on demand, while clear and rank only follow nodes that
 * exist. Insert and remove shift every later bit by one, carrying a bit across each node boundary.
 */
package unnamed;

import java.util.HashMap;

public final class ChainedBitSet {

    public final int kind;
    public long bits;
    public Object next;

    public ChainedBitSet(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1: {
                this.next = new HashMap();
                this.bits = 500L;
                break;
            }
            default:
                bits = 0L;
        }
    }

    public void clear(int i) {
        if (i >= 64) {
            final ChainedBitSet cachedNext = (ChainedBitSet) next;
            if (cachedNext != null) {
                cachedNext.clear(i - 64);
            }
        } else {
            this.bits &= ~(1L << i);
        }
    }

    /**
     * Counts set bits below i; e.g. bits 0b1011 with i = 3 mask to 0b011 and give 2. Past 63 it
     * adds this node's full count to the next node's rank, or with no next node counts this node
     * alone.
     */
    public int rank(int i) {
        final ChainedBitSet cachedNext = (ChainedBitSet) next;

        if (cachedNext == null) {
            final long b = bits;
            if (i >= 64) {
                return Long.bitCount(b);
            }

            return Long.bitCount((1L << i) - 1 & b);
        }

        if (i < 64) {
            return Long.bitCount(((1L << i) - 1) & this.bits);
        }

        final int currentCount = cachedNext.rank(i - 64);

        return Long.bitCount(this.bits) + currentCount;
    }

    public void allocateNext() {
        ChainedBitSet n = (ChainedBitSet) this.next;

        if (n == null) {
            this.next = new ChainedBitSet(0);
        }
    }

    public boolean get(int i) {
        if (i >= 64) {
            allocateNext();
            return ((ChainedBitSet)next).get(i - 64);
        } else {
            long mask = 1L << i;
            return (mask & bits) != 0;
        }
    }

    public void insert(int i, boolean v) {
        if (i >= 64) {
            allocateNext();
            ((ChainedBitSet)next).insert(i - 64, v);
        } else {
            // Keeps the bits below i and shifts the rest up one, dropping old bit 63, which is
            // saved first as the carry; e.g. bits 0b101 with i = 1 give 0b1000 | 0b1 = 0b1001
            // before bit 1 is written.
            final long b = this.bits;

            final boolean topBit = (b & (1L << 63)) != 0;

            final long mask = (1L << i) - 1;
            this.bits = (b & ~ mask) << 1 | (b & mask);

            if (v) {
                set(i);
            } else {
                clear(i);
            }

            // With a next node present the carry is always pushed in, even a zero, so the whole
            // chain shifts together.
            if (topBit || this.next != null) {

                allocateNext();
                ((ChainedBitSet)next).insert(0, topBit);
            }
        }
    }

    public boolean remove(int i) {
        if (i >= 64) {
            allocateNext();
            return ((ChainedBitSet)this.next).remove(i - 64);
        } else {
            long mask = 1L << i;
            final long b = bits;
            final boolean value = (b & mask) != 0L;
            this.bits = b & ~mask;

            mask = mask - 1L;
            // Bit i was cleared first, so rotating the upper part right moves that zero to bit 63
            // and every higher bit down one; e.g. bits 0b1010 with i = 1 become 0b100.
            this.bits = (this.bits & mask) | Long.rotateRight(this.bits & ~mask, 1);

            final ChainedBitSet cachedNext = (ChainedBitSet) this.next;

            // The next node's first bit refills bit 63, and removing it there shifts that node
            // down in turn.
            if (cachedNext != null) {
                //shift the next bit
                if (cachedNext.get(0)) {
                    this.set(63);
                }

                ((ChainedBitSet)this.next).remove(0);
            }
            return value;
        }
    }

    public void reset() {
        this.bits = 0;
        final ChainedBitSet cachedNext = (ChainedBitSet) next;
        if (cachedNext != null) {
            cachedNext.reset();
        }
    }

    public void set(int i) {
        if (i >= 64) {
            allocateNext();
            ((ChainedBitSet)next).set(i - 64);
        } else {
            long mask = 1L << i;
            bits = bits | mask;
        }
    }

    @Override
    public String toString() {

        switch (kind) {
            case 0 -> {
                return next == null ? Long.toBinaryString(bits)  : next.toString() + "xx" + Long.toBinaryString(bits);
            }
        }
        return super.toString();
    }
}
