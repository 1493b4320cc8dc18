package unnamed;

/**
 * Something a modifier element is applied to, one element at a time.
 */
public interface ModifierTarget {
    void apply(ModifierElement element);
}
