package unnamed

/**
 * Emits the values of [input]'s slice by following the chain of indices
 * stored in its offsets, writing each index to [output] before its value
 * is emitted.
 */
internal class IndexedFlowEmitter(
    private val input: FlowState,
    private val output: SlotHolder,
) {
    suspend fun FlowCollector2.emitIndexed() {
        val slice = input.slice
        val offsets = slice.offsets
        var index = slice.index
        // Int.MAX_VALUE ends the chain, and the 31-bit mask lets a stored next index reach it.
        while (index != Int.MAX_VALUE) {
            // The next index is packed into bits 31..61 of the offset entry.
            val nextIndex = ((offsets[index] shr 31) and 0x7FFF_FFFFL).toInt()
            // Set before emit so collectors see this value's index.
            output.slot = index
            emit(input.slice.values[index])
            index = nextIndex
        }
    }
}
