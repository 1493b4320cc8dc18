package unnamed;

/**
 * Hears of changes to a date picker's selection (Material's OnSelectionChangedListener,
 * obfuscated): b gets the new selection, a is told that the text typed is not a full date.
 */
public interface SelectionChangedListener {
    void b(Object selection);

    void a();
}
