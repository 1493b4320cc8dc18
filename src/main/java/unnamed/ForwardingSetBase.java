package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that hands every call to the set getTypes gives (Guava's ForwardingSet); kind tells apart
 * the forwarding sets R8 merged into this class (0: a type token's set of types).
 */
public abstract class ForwardingSetBase extends AbstractSet {
    public final int kind;

    public ForwardingSetBase(int kind) {
        this.kind = kind;
    }

    /** The set that the calls go to. */
    public abstract Set getTypes();

    @Override
    public Iterator iterator() {
        return getTypes().iterator();
    }

    @Override
    public int size() {
        return getTypes().size();
    }

    @Override
    public boolean contains(Object object) {
        return getTypes().contains(object);
    }
}
