package unnamed;

/** The trace flags of a log record (W3C trace flags; bit 0 is "sampled"). */
public final class FlagSet {
    public final int bits;

    public FlagSet(int bits) {
        this.bits = bits;
    }
}
