/*
 * Provides lookup, equality, hashing and printing for an int-keyed open-addressing map whose
 * arrays sit in public fields. containsKey and get share one probe. A scrambled hash gives a start
 * slot and a 7-bit tag, and eight control bytes are matched against the tag at once. Keys are
 * compared only in matching slots, until a group holding an empty slot is reached. equals,
 * hashCode and toString instead walk the control words in slot order and visit each occupied slot.
 */
package unnamed;

/**
 * Open-addressing map from {@code int} keys to object values. Every slot has a control byte in
 * {@link #controlWords}; a byte below 128 marks an occupied slot.
 */
public abstract class IntHashMap {

    /**
     * ANDed with every computed slot index, so start positions and probe steps wrap inside the
     * table.
     */
    public int mask;
    /**
     * Entry count. equals compares it before any slot, and toString uses it to stop adding
     * separators.
     */
    public int size;
    /**
     * keys and values are parallel arrays indexed by slot. A slot's entry counts only while its
     * control byte is below 128.
     */
    public int[] keys;
    public Object[] values;
    /**
     * Packs eight control bytes per long: slot 8·w + b sits in byte b of word w, lowest byte
     * first. Probing also reads the word after the one holding the start slot, and the walks stop
     * at length − 2.
     */
    public long[] controlWords;

    public final boolean containsKey(int k) {
        // Scrambles the key. The low 7 bits of output are the tag compared with control bytes, and
        // the bits above them choose the start slot.
        var hash = Integer.hashCode(k) * -862048943;
        var output = hash ^ hash << 16;
        var index = output >>> 7 & mask;
        var index2 = 0;

        while (true) {
            // Gives the bit offset of the start slot inside its word; slot 13 gives (13 & 7) << 3
            // = 40.
            var shift = (index & 7) << 3;
            var group = controlWords[index >> 3] >>> shift;
            // Fills the high bytes from the next word so group2 holds the eight control bytes
            // starting at index. Java masks shift counts to six bits, so << 64 would not shift at
            // all. The -(long) shift >> 63 mask is zero exactly when shift is 0, which drops the
            // next word in that case.
            var group2 = controlWords[(index >> 3) + 1] << (64 - shift) & -(long) shift >> 63 | group;
            // Copies the tag into all eight bytes and XORs, so bytes equal to the tag become zero.
            var pattern = (output & 127) * 72340172838076673L ^ group2;
            // Sets the high bit of each zero byte. A byte above a real zero can be flagged too,
            // and the key comparison rejects it.
            var match = ~pattern & pattern - 72340172838076673L & 0x8080808080808080L;

            while (match != 0L) {
                // Trailing zeros divided by 8 give the byte lane: a lowest set bit of 23 means
                // lane 2, so the slot is index + 2, wrapped by mask.
                var slot = (Long.numberOfTrailingZeros(match) >> 3) + index & mask;

                if (keys[slot] == k) {
                    return true;
                }

                match &= match - 1L;
            }

            // A group holding an empty slot ends the probe sequence.
            if ((group2 & ~group2 << 6 & 0x8080808080808080L) != 0L) {
                return false;
            } else {
                // Steps grow by 8 each round, so with mask 63 and start 5 the groups begin at 5,
                // 13, 29 and 53.
                index2 += 8;
                index = index + index2 & mask;
            }
        }
    }


    /**
     * Uses the same probe as containsKey; a missing key and a key mapped to null both return null.
     */
    public final Object get(int k) {
        var hash = Integer.hashCode(k) * -862048943;
        var output = hash ^ hash << 16;
        var index = output >>> 7 & mask;
        var index2 = 0;

        while (true) {
            var shift = (index & 7) << 3;
            var group = controlWords[index >> 3] >>> shift;
            var group2 = controlWords[(index >> 3) + 1] << (64 - shift) & -(long) shift >> 63 | group;
            var pattern = (output & 127) * 72340172838076673L ^ group2;
            var match = ~pattern & pattern - 72340172838076673L & 0x8080808080808080L;

            while (match != 0L) {
                var slot = (Long.numberOfTrailingZeros(match) >> 3) + index & mask;

                if (keys[slot] == k) {
                    return values[slot];
                }

                match &= match - 1L;
            }

            if ((group2 & ~group2 << 6 & 0x8080808080808080L) != 0L) {
                return null;
            } else {
                index2 += 8;
                index = index + index2 & mask;
            }
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof IntHashMap)) {
            return false;
        } else if (((IntHashMap) other).size != size) {
            return false;
        } else {
            var that = (IntHashMap) other;
            var array = keys;
            var array2 = values;
            var array3 = controlWords;
            // Index of the last word walked. With fewer than two words there are no slots, and
            // equal sizes make the maps equal.
            var linesCount = array3.length - 2;
            if (linesCount < 0) {
                return true;
            } else {
                var line = 0;
                while (true) {
                    var word = array3[line];
                    // Skips a word whose eight bytes all have the high bit set and the lowest bit
                    // clear, since it holds no occupied slot.
                    if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                        var diff = line - linesCount;
                        // Reads 8 bytes for every word but the last. There diff is 0, ~diff >>> 31
                        // is 1, and only seven bytes are read.
                        var count = 8 - (~diff >>> 31);
                        var i = 0;

                        while (i < count) {
                            if ((word & 0xFF) < 128L) {
                                var key = array[(line << 3) + i];
                                var value = array2[(line << 3) + i];
                                if (value == null) {
                                    // For a null value the other map must also hold the key,
                                    // because get alone cannot tell null from absent.
                                    if (that.get(key) != null || !that.containsKey(key)) {
                                        return false;
                                    }
                                } else {
                                    if (!value.equals(that.get(key))) {
                                        return false;
                                    }
                                }
                            }

                            word >>= 8;
                            ++i;
                        }

                        if (count != 8) {
                            break;
                        }
                    }

                    if (line == linesCount) {
                        break;
                    }

                    ++line;
                }

                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        var array = keys;
        var array2 = values;
        var array3 = controlWords;
        var linesCount = array3.length - 2;
        if (linesCount < 0) {
            return 0;
        } else {
            var result = 0;
            var line = 0;

            while (true) {
                var word = array3[line];
                if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                    var diff = line - linesCount;
                    var count = 8 - (~diff >>> 31);
                    var i = 0;

                    while (i < count) {
                        if ((word & 0xFF) < 128L) {
                            var key = array[(line << 3) + i];
                            var value = array2[(line << 3) + i];
                            // Summing per entry makes the result independent of slot order, so
                            // equal maps with different layouts hash alike. A null value
                            // contributes 0 before the XOR with the key.
                            result += (value != null ? value.hashCode() : 0) ^ Integer.hashCode(key);
                        }

                        word >>= 8;
                        ++i;
                    }

                    if (count != 8) {
                        break;
                    }
                }

                if (line == linesCount) {
                    break;
                }

                ++line;
            }

            return result;
        }
    }

    @Override
    public final String toString() {
        if (size == 0) {
            return "{}";
        } else {
            var sb = new StringBuilder();
            sb.append('{');
            var array = keys;
            var array2 = values;
            var array3 = controlWords;
            var linesCount = array3.length - 2;
            var count = 0;
            if (linesCount < 0) {
                return sb.append('}').toString();
            } else {
                var line = 0;

                while (true) {
                    var word = array3[line];
                    if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                        var diff = line - linesCount;
                        var count2 = 8 - (~diff >>> 31);
                        var i = 0;

                        while (i < count2) {
                            if ((word & 0xFF) < 128L) {
                                var key = array[(line << 3) + i];
                                var value = array2[(line << 3) + i];
                                sb.append(key);
                                sb.append('=');
                                // A map that holds itself prints "(this)" instead of recursing
                                // without end.
                                Object actual = value == this ? "(this)" : value;
                                sb.append(actual);
                                ++count;
                                // A separator follows every entry but the size-th: keys 1 and 2
                                // with values a and b print {1=a, 2=b}.
                                if (count < size) {
                                    sb.append(", ");
                                }
                            }

                            word >>= 8;
                            ++i;
                        }

                        if (count2 != 8) {
                            break;
                        }
                    }

                    if (line == linesCount) {
                        break;
                    }

                    ++line;
                }

                return sb.append('}').toString();
            }
        }
    }
}
