package unnamed

/**
 * The state of an indexed flow: the slice of values it emits.
 */
class FlowState(@JvmField val slice: Slice) {
    /**
     * Values chained by index: each entry of offsets packs the index of the next value in bits
     * 31..61; the chain starts at index and ends at Int.MAX_VALUE.
     */
    class Slice(
        @JvmField val offsets: LongArray,
        @JvmField val index: Int,
        @JvmField val values: Array<Any?>
    )
}
