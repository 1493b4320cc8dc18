/*
 * Unsupported-operation error that carries the missing key; its message is "Missing " followed by
 * the key's string form.
 */
package unnamed;

public final class MissingValueException extends UnsupportedOperationException {
    public final KeyDescriptor key;

    public MissingValueException(KeyDescriptor keyDescriptor) {
        this.key = keyDescriptor;
    }

    @Override // java.lang.Throwable
    public final String getMessage() {
        return "Missing " + this.key;
    }
}
