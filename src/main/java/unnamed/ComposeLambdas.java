package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Function objects the Compose files share.
 */
public final class ComposeLambdas {
    private ComposeLambdas() {}

    /** Folds a modifier chain into "a, b, c" (the elements' own text, comma-separated). */
    public static final Function2 TO_STRING_FOLD = (acc, element) -> {
        String text = (String) acc;
        return text.isEmpty() ? element.toString() : text + ", " + element;
    };
}
