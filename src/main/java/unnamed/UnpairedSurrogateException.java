package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        // The message gives index, then " of ", then length.
        super(MiscUtils.formatStringIntPair("Unpaired surrogate at index ", " of ", index, length));
    }
}
