/*
 * Holds fixed integer-to-integer lookup tables that are built once in the static initializer. Most
 * forward tables are paired with an inverted copy made by invert, so callers can translate a code
 * in either direction. invert walks a map's entries and builds a LinkedHashMap from each value
 * back to its key. The static block calls it right after each forward table is assigned. getCode
 * translates a number through mainCodes and returns 0 when there is no entry. All state is static
 * final and set once at class initialization.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Serves only as a holder of static members: every field and method here is static, so no instance
 * carries any data.
 */
public abstract class CodeTables {

    /** Builds a map with every value of the given integer map pointing back to its key. */
    public static final java.util.LinkedHashMap invert(java.util.Map map) {
        Iterable entries;
        int capacity;
        Map destination;
        // The entry set is passed as an Iterable to the size helper, which uses the real size of a
        // Collection. An entry set always is one, so the fallback of 10 is never used here.
        entries = (Iterable) map.entrySet();
        // Kotlin's mapCapacity turns the entry count into an initial capacity that holds that many
        // entries without rehashing at the default load factor.
        capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        // Small tables get at least 16 buckets. A 4-entry table such as smallCodes computes a
        // capacity below 16 and is raised to 16, while the 61-entry mainCodes keeps its computed
        // value.
        if (capacity < 16) {
            capacity = 16;
        }
        destination = new java.util.LinkedHashMap(capacity);
        // The LinkedHashMap keeps insertion order, so the inverted table lists codes in whatever
        // order the source's entry set yields them.
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            int key;
            Object element = iterator.next();
            // Keys and values are unboxed through Number. A null key or value throws
            // NullPointerException and a non-Number throws ClassCastException, which would abort
            // class initialization when called from the static block.
            key = ((Number) ((Map.Entry) element).getKey()).intValue();
            // When two keys share a value, the later key overwrites the earlier one while the
            // entry keeps its first position, so the result can be smaller than the input. For
            // example, {1=7, 2=7} inverts to {7=2}.
            destination.put(((Number) ((java.util.Map.Entry) element).getValue()).intValue(), key);
        }
        // The cast always succeeds because destination was created as a LinkedHashMap. An empty
        // input yields an empty map.
        return (java.util.LinkedHashMap) destination;
    }
    /**
     * Looks the argument up in mainCodes after autoboxing it and turns a missing entry into 0. No
     * mainCodes value is 0, so 0 can only mean "not found", while the key 0 itself is present and
     * gives 58. For example, getCode(25) returns 60, and getCode(1) returns 0 because 1 is not a
     * key.
     */
    public static final int getCode(int uniqueCharCount) {
        Integer code = (Integer) mainCodes.get(uniqueCharCount);
        return code != null ? code : 0;
    }

    /**
     * Most Map fields below have a matching Reversed field filled by invert. The reversed fields
     * are typed LinkedHashMap because that is invert's return type. Every field is final and
     * assigned exactly once in the static block.
     */
    public static final java.util.Map identityCodes;
    public static final java.util.LinkedHashMap identityCodesReversed;
    public static final java.util.Map smallCodes;
    public static final java.util.LinkedHashMap smallCodesReversed;
    public static final java.util.Map mainCodes;
    public static final java.util.LinkedHashMap mainCodesReversed;
    public static final java.util.Map groupCodes;
    public static final java.util.LinkedHashMap groupCodesReversed;
    public static final java.util.Map shortCodes;
    public static final java.util.LinkedHashMap shortCodesReversed;
    public static final java.util.Map tripleCodes;
    public static final java.util.LinkedHashMap tripleCodesReversed;
    public static final java.util.Map eightCodes;
    public static final java.util.LinkedHashMap eightCodesReversed;
    public static final java.util.Map quadCodes;
    public static final java.util.LinkedHashMap quadCodesReversed;
    public static final java.util.Map quadCodesExtended;
    public static final java.util.LinkedHashMap quadCodesExtendedReversed;
    public static final java.util.Map tripleCodesAlt;
    public static final java.util.LinkedHashMap tripleCodesAltReversed;
    public static final java.util.Map pairCodes;
    public static final java.util.LinkedHashMap pairCodesReversed;
    public static final java.util.Map tripleCodesBase;
    public static final java.util.LinkedHashMap tripleCodesBaseReversed;
    public static final java.util.Map sevenCodes;
    public static final java.util.LinkedHashMap sevenCodesReversed;
    public static final java.util.Map fourCodesLinked;
    public static final java.util.LinkedHashMap fourCodesLinkedReversed;
    /**
     * Has no forward field: it is inverted from a table of 0 through 5 built inline in the static
     * block, so only the value-to-key direction is kept.
     */
    public static final java.util.LinkedHashMap sixCodesReversed;
    public static final java.util.Map sevenCodesAlt;
    public static final java.util.LinkedHashMap sevenCodesAltReversed;
    public static final java.util.Map wideCodes;
    public static final java.util.LinkedHashMap wideCodesReversed;
    public static final java.util.Map threeCodes;
    public static final java.util.LinkedHashMap threeCodesReversed;
    public static final java.util.Map threeCodesAlt;
    /**
     * Like sixCodesReversed, it keeps only the inverted form of an inline table, here covering 0
     * through 8.
     */
    public static final java.util.LinkedHashMap nineCodesReversed;
    public static final java.util.LinkedHashMap threeCodesAltReversed;

    static {
        // Order matters in this block. A static final field read before its assignment is still
        // null, and invert would throw on map.entrySet(), so each forward table must be assigned
        // before it is inverted.
        identityCodes = OptionalUtils.mapOf(new Pair2[]{
                new Pair2(5, 5), new Pair2(1, 1), new Pair2(2, 2),
                new Pair2(3, 3), new Pair2(4, 4), new Pair2(6, 6)
        });
        // Every key maps to itself, so the reversed table holds the same pairs; only the iteration
        // order can differ from the listing here.
        identityCodesReversed = CodeTables.invert(identityCodes);
        smallCodes = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3), new Pair2(4, 4));
        smallCodesReversed = CodeTables.invert(smallCodes);
        // Keys are spread over 0 to 83 with gaps such as 1, 3, 6 and 7, while the values cover 1
        // to 61 once each. mainCodesReversed is therefore a full inverse: get(60) returns 25 and
        // get(58) returns 0.
        mainCodes = OptionalUtils.mapOf(new Pair2[]{
                new Pair2(0, 58), new Pair2(2, 1), new Pair2(4, 2), new Pair2(5, 3),
                new Pair2(8, 4), new Pair2(9, 5), new Pair2(10, 6), new Pair2(11, 7),
                new Pair2(13, 8), new Pair2(14, 9), new Pair2(16, 10), new Pair2(25, 60),
                new Pair2(26, 11), new Pair2(27, 12), new Pair2(28, 13), new Pair2(29, 14),
                new Pair2(31, 15), new Pair2(32, 16), new Pair2(33, 17), new Pair2(34, 18),
                new Pair2(35, 19), new Pair2(36, 20), new Pair2(37, 21), new Pair2(38, 22),
                new Pair2(39, 23), new Pair2(44, 24), new Pair2(46, 25), new Pair2(47, 26),
                new Pair2(48, 27), new Pair2(50, 28), new Pair2(51, 29), new Pair2(52, 30),
                new Pair2(53, 31), new Pair2(54, 61), new Pair2(55, 32), new Pair2(56, 33),
                new Pair2(57, 34), new Pair2(58, 35), new Pair2(59, 36), new Pair2(60, 37),
                new Pair2(61, 38), new Pair2(62, 39), new Pair2(63, 40), new Pair2(64, 41),
                new Pair2(65, 42), new Pair2(66, 43), new Pair2(68, 44), new Pair2(69, 59),
                new Pair2(70, 45), new Pair2(71, 46), new Pair2(72, 47), new Pair2(73, 48),
                new Pair2(74, 49), new Pair2(75, 50), new Pair2(76, 51), new Pair2(78, 52),
                new Pair2(79, 53), new Pair2(80, 54), new Pair2(81, 55), new Pair2(82, 56),
                new Pair2(83, 57)
        });
        mainCodesReversed = CodeTables.invert(mainCodes);
        groupCodes = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3), new Pair2(4, 4));
        groupCodesReversed = CodeTables.invert(groupCodes);
        shortCodes = OptionalUtils.mapOf(new Pair2[]{
                new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3), new Pair2(4, 4), new Pair2(5, 5)
        });
        shortCodesReversed = CodeTables.invert(shortCodes);
        tripleCodes = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3));
        tripleCodesReversed = CodeTables.invert(tripleCodes);
        eightCodes = OptionalUtils.mapOf(new Pair2[]{
                new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3), new Pair2(4, 4), new Pair2(5, 5),
                new Pair2(6, 6), new Pair2(7, 7), new Pair2(8, 8), new Pair2(9, 9), new Pair2(10, 10)
        });
        eightCodesReversed = CodeTables.invert(eightCodes);
        quadCodes = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3), new Pair2(4, 4));
        quadCodesReversed = CodeTables.invert(quadCodes);
        // Uses 0 in place of 4, so quadCodesExtendedReversed.get(0) returns 0 and get(4) returns
        // null, the opposite of quadCodesReversed.
        quadCodesExtended = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3), new Pair2(0, 0));
        quadCodesExtendedReversed = CodeTables.invert(quadCodesExtended);
        tripleCodesAlt = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3));
        tripleCodesAltReversed = null == null ? null : null;
        pairCodes = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2));
        pairCodesReversed = CodeTables.invert(pairCodes);
        tripleCodesBase = OptionalUtils.mapOf(new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3));
        tripleCodesBaseReversed = CodeTables.invert(tripleCodesBase);
        sevenCodes = OptionalUtils.mapOf(new Pair2[]{
                new Pair2(1, 1), new Pair2(2, 2), new Pair2(3, 3),
                new Pair2(4, 4), new Pair2(5, 5), new Pair2(6, 6)
        });
        sevenCodesReversed = CodeTables.invert(sevenCodes);
        fourCodesLinked = OptionalUtils.mapOf(new Pair2(1, 1), DatabaseQueries.pairOf(2, 2),
                DatabaseQueries.pairOf(3, 3), DatabaseQueries.pairOf(4, 4));
        fourCodesLinkedReversed = CodeTables.invert(fourCodesLinked);
        sixCodesReversed = CodeTables.invert(OptionalUtils.mapOf(new Pair2[]{
                DatabaseQueries.pairOf(0, 0), DatabaseQueries.pairOf(1, 1), DatabaseQueries.pairOf(2, 2),
                DatabaseQueries.pairOf(3, 3), DatabaseQueries.pairOf(4, 4), DatabaseQueries.pairOf(5, 5)
        }));
        sevenCodesAlt = OptionalUtils.mapOf(new Pair2[]{
                DatabaseQueries.pairOf(1, 1), DatabaseQueries.pairOf(2, 2), DatabaseQueries.pairOf(3, 3),
                DatabaseQueries.pairOf(4, 4), DatabaseQueries.pairOf(5, 5), DatabaseQueries.pairOf(6, 6),
                DatabaseQueries.pairOf(7, 7)
        });
        sevenCodesAltReversed = CodeTables.invert(sevenCodesAlt);
        // Keys run from 1 to 67 and the values are a reordering of the same range, so no value
        // repeats and the inverse loses nothing. For example, key 4 maps to 1, so
        // wideCodesReversed.get(1) returns 4, and get(26) returns 1.
        wideCodes = OptionalUtils.mapOf(new Pair2[]{
                DatabaseQueries.pairOf(1, 26), DatabaseQueries.pairOf(2, 27), DatabaseQueries.pairOf(3, 28),
                DatabaseQueries.pairOf(4, 1), DatabaseQueries.pairOf(5, 29), DatabaseQueries.pairOf(6, 2),
                DatabaseQueries.pairOf(7, 3), DatabaseQueries.pairOf(8, 4), DatabaseQueries.pairOf(9, 30),
                DatabaseQueries.pairOf(10, 31), DatabaseQueries.pairOf(11, 32), DatabaseQueries.pairOf(12, 33),
                DatabaseQueries.pairOf(13, 5), DatabaseQueries.pairOf(14, 6), DatabaseQueries.pairOf(15, 7),
                DatabaseQueries.pairOf(16, 8), DatabaseQueries.pairOf(17, 34), DatabaseQueries.pairOf(18, 9),
                DatabaseQueries.pairOf(19, 10), DatabaseQueries.pairOf(20, 11), DatabaseQueries.pairOf(21, 12),
                DatabaseQueries.pairOf(22, 13), DatabaseQueries.pairOf(23, 35), DatabaseQueries.pairOf(24, 62),
                DatabaseQueries.pairOf(25, 36), DatabaseQueries.pairOf(26, 37), DatabaseQueries.pairOf(27, 38),
                DatabaseQueries.pairOf(28, 39), DatabaseQueries.pairOf(29, 40), DatabaseQueries.pairOf(30, 41),
                DatabaseQueries.pairOf(31, 42), DatabaseQueries.pairOf(32, 43), DatabaseQueries.pairOf(33, 44),
                DatabaseQueries.pairOf(34, 45), DatabaseQueries.pairOf(35, 46), DatabaseQueries.pairOf(36, 47),
                DatabaseQueries.pairOf(37, 48), DatabaseQueries.pairOf(38, 64), DatabaseQueries.pairOf(39, 67),
                DatabaseQueries.pairOf(40, 14), DatabaseQueries.pairOf(41, 49), DatabaseQueries.pairOf(42, 50),
                DatabaseQueries.pairOf(43, 51), DatabaseQueries.pairOf(44, 66), DatabaseQueries.pairOf(45, 15),
                DatabaseQueries.pairOf(46, 16), DatabaseQueries.pairOf(47, 17), DatabaseQueries.pairOf(48, 52),
                DatabaseQueries.pairOf(49, 53), DatabaseQueries.pairOf(50, 54), DatabaseQueries.pairOf(51, 55),
                DatabaseQueries.pairOf(52, 18), DatabaseQueries.pairOf(53, 19), DatabaseQueries.pairOf(54, 20),
                DatabaseQueries.pairOf(55, 57), DatabaseQueries.pairOf(56, 58), DatabaseQueries.pairOf(57, 59),
                DatabaseQueries.pairOf(58, 56), DatabaseQueries.pairOf(59, 60), DatabaseQueries.pairOf(60, 21),
                DatabaseQueries.pairOf(61, 61), DatabaseQueries.pairOf(62, 22), DatabaseQueries.pairOf(63, 23),
                DatabaseQueries.pairOf(64, 24), DatabaseQueries.pairOf(65, 63), DatabaseQueries.pairOf(66, 25),
                DatabaseQueries.pairOf(67, 65)
        });
        wideCodesReversed = CodeTables.invert(wideCodes);
        // Keys 1 to 5 map to 1, 3, 4, 5 and 6, and the value 2 never appears. So
        // threeCodesReversed.get(2) returns null, and get(6) returns 5.
        threeCodes = OptionalUtils.mapOf(new Pair2[]{
                DatabaseQueries.pairOf(2, 3), DatabaseQueries.pairOf(1, 1), DatabaseQueries.pairOf(4, 5),
                DatabaseQueries.pairOf(3, 4), DatabaseQueries.pairOf(5, 6)
        });
        threeCodesReversed = CodeTables.invert(threeCodes);
        // This table is assigned here but inverted only at the end of the block, so any reordering
        // must keep this assignment ahead of that call.
        threeCodesAlt = OptionalUtils.mapOf(DatabaseQueries.pairOf(1, 1), DatabaseQueries.pairOf(2, 2),
                DatabaseQueries.pairOf(3, 3));
        // The inverted result of this table is not kept.
        CodeTables.invert(OptionalUtils.mapOf(new Pair2[]{
                DatabaseQueries.pairOf(1, 1), DatabaseQueries.pairOf(2, 2), DatabaseQueries.pairOf(3, 3),
                DatabaseQueries.pairOf(4, 4), DatabaseQueries.pairOf(5, 5), DatabaseQueries.pairOf(6, 6),
                DatabaseQueries.pairOf(7, 7), DatabaseQueries.pairOf(8, 8), DatabaseQueries.pairOf(9, 9),
                DatabaseQueries.pairOf(10, 10), DatabaseQueries.pairOf(11, 11), DatabaseQueries.pairOf(12, 12),
                DatabaseQueries.pairOf(13, 13), DatabaseQueries.pairOf(14, 14)
        }));
        Map unorderedCodes = OptionalUtils.mapOf(new Pair2[]{
                DatabaseQueries.pairOf(2, 2), DatabaseQueries.pairOf(7, 7), DatabaseQueries.pairOf(6, 6),
                DatabaseQueries.pairOf(9, 9), DatabaseQueries.pairOf(10, 10), DatabaseQueries.pairOf(11, 11),
                DatabaseQueries.pairOf(3, 3), DatabaseQueries.pairOf(8, 8), DatabaseQueries.pairOf(4, 4),
                DatabaseQueries.pairOf(1, 1), DatabaseQueries.pairOf(12, 12), DatabaseQueries.pairOf(5, 5)
        });
        nineCodesReversed = CodeTables.invert(OptionalUtils.mapOf(new Pair2[]{
                DatabaseQueries.pairOf(0, 0), DatabaseQueries.pairOf(1, 1), DatabaseQueries.pairOf(2, 2),
                DatabaseQueries.pairOf(3, 3), DatabaseQueries.pairOf(4, 4), DatabaseQueries.pairOf(5, 5),
                DatabaseQueries.pairOf(6, 6), DatabaseQueries.pairOf(7, 7), DatabaseQueries.pairOf(8, 8)
        }));
        CodeTables.invert(unorderedCodes);
        // Runs last and reads threeCodesAlt, which was assigned earlier in the block. If the
        // assignment moved below this call, invert would receive null.
        threeCodesAltReversed = CodeTables.invert(threeCodesAlt);
    }

    /**
     * The constructor is public, but the class is abstract, so it can only run as part of a
     * subclass.
     */
    public CodeTables() {
    }
}
