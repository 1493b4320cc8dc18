package unnamed;

/**
 * A horizontal alignment (Compose Alignment.Horizontal; kind tells apart the alignments R8
 * merged into this class), with Kotlin's check helpers that R8 merged into the same class.
 */
public class KotlinPreconditions {
    public final int kind;

    public KotlinPreconditions(int kind) {
        this.kind = kind;
    }

    /** Fails with an IllegalStateException (Kotlin's error()). */
    public static void g(String message) {
        throw new IllegalStateException(message);
    }

    /** Fails with an IllegalArgumentException (Kotlin's require()). */
    public static void h(String message) {
        throw new IllegalArgumentException(message);
    }
}
