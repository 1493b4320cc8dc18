package unnamed;

import java.util.AbstractSet;

/**
 * Base of the mutable set views R8 merged into one class (Kotlin's AbstractMutableSet): each
 * subclass gives add, remove, contains, iterator and size, told apart by kind.
 */
public abstract class MutableSetBase extends AbstractSet {
    public MutableSetBase(int kind) {
    }
}
