package unnamed

/**
 * A source of scroll offsets that may defer to a parent source.
 */
interface OffsetSource {
    fun parent(): OffsetSource?

    suspend fun resolveOffset(l: Long, l1: Long): OffsetValue?

    suspend fun resolveTotal(l: Long): OffsetValue?
}
