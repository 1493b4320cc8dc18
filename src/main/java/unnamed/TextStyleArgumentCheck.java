package unnamed;

/** Argument check of the text styles: a failed check throws IllegalArgumentException. */
public final class TextStyleArgumentCheck {
    public static void a(String message) {
        throw new IllegalArgumentException(message);
    }
}
