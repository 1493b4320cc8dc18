package unnamed;

/** A range of text (Compose's TextRange): its start in the high 32 bits, its end in the low. */
public final class PackedRange {
    public final long packedValue;

    public PackedRange(long packedValue) {
        this.packedValue = packedValue;
    }
}
