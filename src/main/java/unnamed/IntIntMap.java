/*
 * An open-addressing hash map from int keys to int values that keeps one control byte per slot,
 * packed into longs, and scans eight slots at a time. put and findIndex split a scrambled key hash
 * into a 7-bit tag and a probe start, test a whole group with word-wide bit tricks, then confirm
 * hits against keys. findEmptySlot supplies insertion slots, and allocate builds fresh tables for
 * the constructor and for growth. keys, values and control are parallel arrays: a control byte
 * below 128 holds a tag and marks a full slot, 128 marks empty, 254 marks a slot put can reuse,
 * and 255 is the sentinel at index mask.
 */
package unnamed;

import java.util.Arrays;
import androidx.collection.internal.ContainerHelpersKt;
import kotlin.collections.ArraysKt;

public final class IntIntMap {
    /**
     * Slot count used as the probe mask and also the byte index of the sentinel in control; it is
     * 0 only with the shared empty group.
     */
    public int mask;
    /**
     * Slot i is byte (i & 7) of word i >> 3. The table slots are followed by the sentinel and a
     * copy of the first group, so an 8-byte read starting near the end wraps around.
     */
    public long[] control;
    public int size;
    /**
     * How many more empty (128) slots put may fill before it must rehash or grow; reusing a 254
     * slot does not lower it.
     */
    public int growthLeft;
    /**
     * keys and values are indexed by slot and hold an entry only where that slot's control byte is
     * below 128.
     */
    public int[] keys;
    public int[] values;

    public IntIntMap() {
        // Default capacity of 6 entries.
        this(6);
    }

    public IntIntMap(int initialCapacity) {
        this.control = CapacityUtil.EMPTY_GROUP;
        this.keys = ContainerHelpersKt.EMPTY_INTS;
        this.values = ContainerHelpersKt.EMPTY_INTS;
        // A negative capacity is handed to Preconditions.fail, and the throw null after it stops
        // the constructor even if that call returns.
        if (initialCapacity < 0) {
            Preconditions.fail("Capacity must be a positive value.");
            throw null;
        }
        // tableCapacityFor turns the requested entry count into a table capacity, and allocate
        // normalizes it further.
        int targetCapacity = CapacityUtil.tableCapacityFor(initialCapacity);
        allocate(targetCapacity);
    }

    public final void clear() {
        // keys and values keep their old contents; resetting the control bytes is enough to hide
        // them. clear does not write to the shared empty group.
        size = 0;
        if (this.control != CapacityUtil.EMPTY_GROUP) {
            Arrays.fill(this.control, -9187201950435737472L);
            long[] control = this.control;
            int mask = this.mask;
            int index = mask >> 3;
            long current = control[index];
            // restore the sentinel byte that marks the end of the table
            long mask2 = 255L << ((mask & 7) << 3);
            control[index] = (current & (~mask2)) | mask2;
        }
        // With size at 0 this restores the full load budget of the current mask.
        this.growthLeft = CapacityUtil.maxLoad(this.mask) - this.size;
    }

    /**
     * Returns the first slot, in probe order from hash, whose control byte has its high bit set
     * and its low bit clear, that is an empty (128) or reusable (254) slot; full slots and the 255
     * sentinel are passed over.
     */
    public final int findEmptySlot(int hash) {
        int probe = this.mask & hash;
        int offset = 0;
        while (true) {
            long[] control = this.control;
            int word = probe >> 3;
            int shift = (probe & 7) << 3;
            // Reads eight control bytes starting at probe by joining two words. Java masks long
            // shift counts to 6 bits, so when shift is 0 the second term would be the whole next
            // word, and the sign mask zeroes it. Example: probe 10 takes word 1 shifted right by
            // 16, joined with word 2 shifted left by 48.
            long cnt = (control[word] >>> shift) | (control[word + 1] << (64 - shift) & (-(long) shift >> 63));
            long maskEmpty = cnt & (~cnt << 7) & 0x8080808080808080L;
            if (maskEmpty == 0) {
                // The step grows by 8 each round (8, 16, 24 and so on) and wraps through mask.
                probe = this.mask & (probe + (offset = offset + 8));
            } else {
                // numberOfTrailingZeros / 8 turns the lowest set bit into a byte position within
                // the group.
                return this.mask & (probe + (Long.numberOfTrailingZeros(maskEmpty) >> 3));
            }
        }
    }

    public final int findIndex(int key) {
        int hash = Integer.hashCode(key);
        // The scramble puts the tag stored in control in the low 7 bits and the probe start in the
        // rest; put and both resize paths repeat these steps, so a change here must be made in all
        // of them.
        int scrambled = -862048943 * hash;
        int hash2 = scrambled ^ (scrambled << 16);
        int tag = hash2 & 127;
        int probe = this.mask & (hash2 >>> 7);
        int offset = 0;
        while (true) {
            long[] control = this.control;
            int word = probe >> 3;
            int shift = (probe & 7) << 3;
            long cnt = (control[word] >>> shift) | (control[word + 1] << (64 - shift) & ((-shift) >> 63));
            long match = (cnt ^ tag * 72340172838076673L);
            // Sets the high bit of each byte whose control byte equals the tag; the trick can flag
            // extra bytes, and the key comparison below rejects those.
            long maskToo = (~match) & (match - 72340172838076673L) & (-9187201950435737472L);
            while (maskToo != 0) {
                int index = this.mask & (probe + (Long.numberOfTrailingZeros(maskToo) >> 3));
                if (this.keys[index] != key) {
                    maskToo &= maskToo - 1;
                } else {
                    return index;
                }
            }
            // A group holding an empty (128) byte ends the search, because an insert would have
            // stopped there; 254 bytes do not end it.
            if ((cnt & (~cnt << 6) & (-9187201950435737472L)) != 0) {
                return -1;
            }
            offset += 8;
            probe = this.mask & (probe + offset);
        }
    }

    /**
     * Returns -1 for a missing key, so a stored -1 looks the same as an absent key here; findIndex
     * tells the two apart.
     */
    public final int get(int key) {
        int index = findIndex(key);
        if (index >= 0) {
            return this.values[index];
        }
        return -1;
    }

    public final void allocate(int capacity) {
        // A capacity of 0 gives mask 0 and the shared empty group; any other capacity gives at
        // least 7 slots.
        int newMask = capacity > 0 ? Math.max(7, CapacityUtil.normalizeCapacity(capacity)) : 0;
        this.mask = newMask;
        long[] newControl;
        if (newMask == 0) {
            newControl = CapacityUtil.EMPTY_GROUP;
        } else {
            // Control covers mask slots, one sentinel and 7 mirrored bytes, rounded up to whole
            // words. Example: mask 7 gives (7 + 15) & -8 = 16 bytes, that is 2 words.
            int controlLength = (newMask + 15) & (-8);
            long[] groups = new long[controlLength >> 3];
            newControl = groups;
            Arrays.fill(groups, 0, controlLength >> 3, -9187201950435737472L);
        }
        this.control = newControl;
        int sentinelWord = newMask >> 3;
        long word = newControl[sentinelWord];
        long sentinelMask = 255L << ((newMask & 7) << 3);
        newControl[sentinelWord] = (word & (~sentinelMask)) | sentinelMask;
        // Uses the current size, so during growth the entries about to be reinserted are already
        // charged against the new budget.
        this.growthLeft = CapacityUtil.maxLoad(this.mask) - this.size;
        // The new arrays are zero-filled; the growth path in put copies the old entries in
        // afterwards.
        this.keys = new int[newMask];
        this.values = new int[newMask];
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IntIntMap)) {
            return false;
        }
        IntIntMap intIntMap = (IntIntMap) obj;
        // With equal sizes, checking that each of this map's entries appears in the other with the
        // same value also covers the other map's entries.
        if (intIntMap.size != this.size) {
            return false;
        }
        int[] keys = this.keys;
        int[] values = this.values;
        long[] control = this.control;
        int length = control.length - 2;
        if (length >= 0) {
            int selectedBits2 = 0;
            while (true) {
                long zeros = control[selectedBits2];
                // A byte keeps its high bit here only when it is 128 or 254, so a word equal to
                // the mask has no full slot and is skipped.
                long empty = (((~zeros) << 7) & zeros) & (-9187201950435737472L);
                if (empty != (-9187201950435737472L)) {
                    // the last group holds only 7 real slots
                    int selectedBits3 = 8 - (~(selectedBits2 - length) >>> 31);
                    for (int j = 0; j < selectedBits3; j++) {
                        if ((255 & zeros) < 128) {
                            int index = (selectedBits2 << 3) + j;
                            int key = keys[index];
                            int value = values[index];
                            int index2 = intIntMap.findIndex(key);
                            if (index2 < 0 || value != intIntMap.values[index2]) {
                                return false;
                            }
                        }
                        zeros >>= 8;
                    }
                    if (selectedBits3 != 8) {
                        return true;
                    }
                }
                if (selectedBits2 == length) {
                    return true;
                }
                selectedBits2++;
            }
        } else {
            return true;
        }
    }

    /**
     * Overwrites the value when key is present. Otherwise the key takes an empty or reusable slot,
     * and the table is first rehashed in place or grown if the load budget is spent.
     */
    public final void put(int key, int value) {
        int hash = Integer.hashCode(key);
        int i = -862048943 * hash;
        int hash2 = i ^ (i << 16);
        int hash3 = hash2 >>> 7;
        int tag = hash2 & 127;
        int i2 = this.mask;
        int i3 = hash3 & i2;
        int j = 0;
        while (true) {
            long[] control = this.control;
            int i4 = i3 >> 3;
            int i5 = (i3 & 7) << 3;
            long cnt = (control[i4] >>> i5) | ((-(long) i5 >> 63) & (control[i4 + 1] << (64 - i5)));
            long j2 = tag;
            long match = (cnt ^ 72340172838076673L * j2);
            long maskEmpty = (match - 72340172838076673L) & (~match) & (-9187201950435737472L);
            while (true) {
                int index;
                if (maskEmpty != 0) {
                    index = i2 & (i3 + (Long.numberOfTrailingZeros(maskEmpty) >> 3));
                    // Tag hits can be false positives, so the key is compared, and on a mismatch
                    // the lowest hit bit is cleared before trying the next.
                    if (this.keys[index] != key) {
                        maskEmpty &= maskEmpty - 1;
                        continue;
                    }
                } else {
                    // With no empty byte in this group the key may lie further along the probe, so
                    // the code moves to the next group and reloads.
                    if ((cnt & (~cnt << 6) & (-9187201950435737472L)) == 0) {
                        j += 8;
                        i3 = i2 & (i3 + j);
                        break;
                    }
                    // The key is absent, so its slot is chosen from the same probe start.
                    int empty = findEmptySlot(hash3);
                    // Only using an empty slot spends budget; landing on a 254 slot reuses space
                    // and skips resizing even when growthLeft is 0.
                    if (this.growthLeft == 0 && ((this.control[empty >> 3] >> ((empty & 7) << 3)) & 255) != 254) {
                        int i7 = this.mask;
                        // Rehashes in place only on tables with more than 8 slots that hold at
                        // most 25/32 of mask entries. Example: mask 15 gives 15 × 25 = 375, so
                        // sizes up to 11 (352) rehash and 12 (384) or more grow.
                        if (i7 > 8 && Long.compareUnsigned(this.size * 32L, i7 * 25L) <= 0) {
                            // enough deleted slots: rehash in place instead of growing
                            long[] control2 = this.control;
                            int i8 = this.mask;
                            int[] keys = this.keys;
                            int[] values = this.values;
                            for (int index2 = 0; index2 < (i8 + 7) >> 3; index2++) {
                                // Per byte, full bytes (high bit clear) become 254, meaning still
                                // to be placed, while 128, 254 and 255 bytes all become 128.
                                long cntDelta = control2[index2] & (-9187201950435737472L);
                                control2[index2] = (~cntDelta) + (cntDelta >>> 7) & (-72340172838076674L);
                            }
                            int lastIndex = ArraysKt.getLastIndex(control2);
                            int lengthIndex = lastIndex - 1;
                            // Puts the 255 sentinel back in the top byte of the word before last.
                            // For mask 15 that is word 1, byte 7, which is index 15.
                            control2[lengthIndex] = (control2[lengthIndex] & 72057594037927935L) | 0xff00000000000000L;
                            control2[lastIndex] = control2[0];
                            int i9 = 0;
                            while (i9 != i8) {
                                long j3 = control2[i9 >> 3];
                                int boundIndex = (i9 & 7) << 3;
                                long i10 = (j3 >> boundIndex) & 255;
                                // Only slots marked 254 still need placing; every other byte is
                                // skipped.
                                if (i10 == 128 || i10 != 254) {
                                    i9++;
                                    continue;
                                }
                                int position = Integer.hashCode(keys[i9]);
                                int i11 = -862048943 * position;
                                int hash4 = i11 ^ (i11 << 16);
                                int probeHash = hash4 >>> 7;
                                int empty2 = findEmptySlot(probeHash);
                                int i12 = probeHash & i8;
                                // If the target and the current slot fall in the same 8-slot group
                                // counted from the probe start, a lookup reaches the entry just as
                                // fast, so it stays and only its tag is written back. Example:
                                // mask 15, start 3, slot 5 and target 4 both divide to group 0.
                                if (((empty2 - i12) & i8) / 8 == ((i9 - i12) & i8) / 8) {
                                    long fingerprint = hash4 & 127;
                                    long j4 = control2[i9 >> 3];
                                    control2[i9 >> 3] = ((fingerprint << boundIndex) | (j4 & (~(255L << boundIndex))));
                                    control2[control2.length - 1] = (control2[0] & 72057594037927935L) | 0x8000000000000000L;
                                    i9++;
                                    continue;
                                }
                                long j5 = control2[empty2 >> 3];
                                long boundOffset = empty2 & 7;
                                long boundIndex2 = boundOffset << 3;
                                long hashCode2 = (j5 >> boundIndex2) & 255;
                                // The target is empty, so the entry moves there and its old slot
                                // becomes 128.
                                if (hashCode2 == 128) {
                                    control2[empty2 >> 3] = (j5 & (~(255L << boundIndex2))) | (((long) (hash4 & 127)) << boundIndex2);
                                    control2[i9 >> 3] = (control2[i9 >> 3] & (~(255L << boundIndex))) | (128L << boundIndex);
                                    keys[empty2] = keys[i9];
                                    keys[i9] = 0;
                                    values[empty2] = values[i9];
                                    values[i9] = 0;
                                } else {
                                    // The target still waits to be placed (254), so the two
                                    // entries swap and i9 steps back, placing the swapped-in entry
                                    // on the next pass.
                                    control2[empty2 >> 3] = (j5 & (~(255L << boundIndex2))) | (((long) (hash4 & 127)) << boundIndex2);
                                    int i13 = keys[empty2];
                                    keys[empty2] = keys[i9];
                                    keys[i9] = i13;
                                    int i14 = values[empty2];
                                    values[empty2] = values[i9];
                                    values[i9] = i14;
                                    i9--;
                                }
                                control2[control2.length - 1] = (control2[0] & 72057594037927935L) | 0x8000000000000000L;
                                i9++;
                            }
                            // Size is unchanged, so the budget is recomputed from it.
                            this.growthLeft = CapacityUtil.maxLoad(this.mask) - this.size;
                        } else {
                            // grow the table and reinsert all entries
                            int newCapacity = CapacityUtil.nextCapacity(this.mask);
                            long[] control3 = this.control;
                            int[] keys2 = this.keys;
                            int[] values2 = this.values;
                            int i15 = this.mask;
                            // The old arrays and mask are kept in locals before allocate replaces
                            // the fields; each full old slot is then reinserted by its hash.
                            allocate(newCapacity);
                            long[] control4 = this.control;
                            int[] keys3 = this.keys;
                            int[] values3 = this.values;
                            int i16 = this.mask;
                            // Only the old slot count is scanned; the mirrored bytes are copies
                            // and are not visited.
                            for (int k2 = 0; k2 < i15; k2++) {
                                if (((control3[k2 >> 3] >> ((k2 & 7) << 3)) & 255) < 128) {
                                    int i17 = keys2[k2];
                                    int hash5 = Integer.hashCode(i17);
                                    int i18 = -862048943 * hash5;
                                    int hash6 = i18 ^ (i18 << 16);
                                    int j9 = findEmptySlot(hash6 >>> 7);
                                    int i19 = j9 >> 3;
                                    int i20 = (j9 & 7) << 3;
                                    // Writes the updated word and the word that holds its mirror.
                                    // Example: for mask 15, slot 2 maps to ((2 - 7) & 15) + 7 =
                                    // 18, so word 2 receives the new word 0; slot 9 maps to 9, its
                                    // own word 1.
                                    control4[(((j9 - 7) & i16) + (i16 & 7)) >> 3] = control4[i19] = (control4[i19] & (~(255L << i20))) | (((long) (hash6 & 127)) << i20);
                                    keys3[j9] = i17;
                                    values3[j9] = values2[k2];
                                }
                            }
                        }
                        // Entries have moved, so the insertion slot is looked up again.
                        empty = findEmptySlot(hash3);
                    }
                    this.size++;
                    long[] control5 = this.control;
                    int i26 = empty >> 3;
                    long j13 = control5[i26];
                    int shift = (empty & 7) << 3;
                    // The budget drops only when an empty (128) slot is used.
                    this.growthLeft = this.growthLeft - (((j13 >> shift) & 255) == 128 ? 1 : 0);
                    int i27 = this.mask;
                    // write the tag and its mirrored copy at the end of the control array
                    control5[(((empty - 7) & i27) + (i27 & 7)) >> 3] = control5[i26] = (j13 & (~(255L << shift))) | (j2 << shift);
                    index = empty;
                }
                // Reached both for an existing key, where only the value changes, and for a newly
                // taken slot.
                this.keys[index] = key;
                this.values[index] = value;
                return;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Adds key XOR value over the full slots, so the result does not depend on slot order, and
        // maps that are equal under equals hash alike.
        int hash = 0;
        int[] keys = this.keys;
        int[] values = this.values;
        long[] control = this.control;
        // When control has fewer than 2 words the scan is skipped and the result is 0.
        int length = control.length - 2;
        if (length >= 0) {
            int index = 0;
            while (true) {
                long zeros = control[index];
                long empty = (((~zeros) << 7) & zeros) & (-9187201950435737472L);
                if (empty != (-9187201950435737472L)) {
                    int slot = 8 - (~(index - length) >>> 31);
                    for (int i = 0; i < slot; i++) {
                        if ((255 & zeros) < 128) {
                            int selectedBits = (index << 3) + i;
                            hash += Integer.hashCode(keys[selectedBits]) ^ Integer.hashCode(values[selectedBits]);
                        }
                        zeros >>= 8;
                    }
                    if (slot != 8) {
                        return hash;
                    }
                }
                if (index == length) {
                    return hash;
                }
                index++;
            }
        } else {
            return 0;
        }
    }

    @Override
    public final String toString() {
        // Output looks like {1=2, 3=4}, listed in slot order, not by insertion or by key.
        if (this.size == 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        int[] keys = this.keys;
        int[] values = this.values;
        int res = 0;
        long[] control = this.control;
        int length = control.length - 2;
        if (length >= 0) {
            int index = 0;
            while (true) {
                long zeros = control[index];
                long empty = (((~zeros) << 7) & zeros) & (-9187201950435737472L);
                if (empty != (-9187201950435737472L)) {
                    int slot = 8 - (~(index - length) >>> 31);
                    for (int i = 0; i < slot; i++) {
                        if ((255 & zeros) < 128) {
                            int index2 = (index << 3) + i;
                            int key = keys[index2];
                            int value = values[index2];
                            sb.append(key);
                            sb.append("=");
                            sb.append(value);
                            res++;
                            // The running count leaves out the separator after the last entry.
                            if (res < this.size) {
                                sb.append(", ");
                            }
                        }
                        zeros >>= 8;
                    }
                    if (slot != 8) {
                        break;
                    }
                }
                if (index == length) {
                    break;
                }
                index++;
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
