package unnamed;

/**
 * An object whose reference fields are swapped through sun.misc.Unsafe by field offset.
 */
public interface CasTarget {
}
