package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int i, int i2) {
        // The message gives index i, then " of ", then i2.
        super(MiscUtils.formatStringIntPair("Unpaired surrogate at index ", " of ", i, i2));
    }
}
