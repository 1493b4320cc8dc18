/*
 * A one-argument function over a captured collection. With mode 0 or 1 it tests whether the
 * argument is in the collection. With any other mode it treats the argument as a List, keeps only
 * the elements also in the collection, and returns whether that list changed.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import kotlin.jvm.functions.Function1;

public final class CollectionPredicate implements Function1 {
    public final int mode;
    public final Collection collection;

    public CollectionPredicate(int mode, Collection collection) {
        this.mode = mode;
        this.collection = collection;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        Collection collection = this.collection;
        boolean contains;
        switch (mode) {
            case 0:
                contains = collection.contains(obj);
                break;
            case 1:
                contains = collection.contains(obj);
                break;
            default:
                // Changes the passed list in place, and the argument must be a List or the cast
                // throws; for example [a, b, c] with collection {b} becomes [b] and returns true.
                contains = ((List) obj).retainAll(collection);
                break;
        }
        return contains;
    }
}
