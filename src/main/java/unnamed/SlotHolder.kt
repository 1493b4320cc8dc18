package unnamed

/**
 * Holds the index of the slot being emitted.
 */
interface SlotHolder {
    var slot: Int
}
