package unnamed

class DelayOffsetResolver {
    var first: OffsetSource? = null
    var second: OffsetSource? = null
    var onDone: (() -> Unit)? = null
    var scope: DataSourceProvider? = null

    /**
     * Returns 0 when no source yields a value.
     */
    suspend fun computeOffset(l: Long, l1: Long): OffsetValue {
        // Uses the parent of the first source when there is one, otherwise the second source
        val offset = if (first?.parent() == null) {
            second?.resolveOffset(l, l1)?.value ?: 0L
        } else {
            first?.parent()?.resolveOffset(l, l1)?.value ?: 0L
        }

        return OffsetValue(offset)
    }

    /**
     * Unlike computeOffset, this never falls back to second; without a parent of first the result
     * is 0.
     */
    suspend fun computeTotal(l: Long): OffsetValue {
        return OffsetValue(first?.parent()?.resolveTotal(l)?.value ?: 0L)
    }
}
