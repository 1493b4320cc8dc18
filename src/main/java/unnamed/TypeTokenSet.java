/*
 * Set of the types gathered from one TypeToken, built on first use and then cached. getTypes wraps
 * the token in a one-element list and lets a collector fill a map from it. It sorts the map keys
 * with a comparator built over that map and filters them with
 * TypeTokenFilter.IGNORE_TYPE_VARIABLE_OR_WILDCARD. What remains is frozen into an immutable set.
 * The cache field is transient, so it is empty after deserialization and is rebuilt on the next
 * call. There is no synchronization, so concurrent first calls may each build it.
 */
package unnamed;

import com.google.common.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

public final class TypeTokenSet extends ForwardingSetBase implements Serializable {
    public final TypeToken typeToken;

    public transient FrozenSet cachedTypes;

    public TypeTokenSet(TypeToken typeToken) {
        super(0);
        this.typeToken = typeToken;
    }

    // Collects, sorts and filters the token's types once, then serves the cached set
    @Override
    public final FrozenSet getTypes() {
        FrozenSet types = this.cachedTypes;

        if (types == null) {
            TypeTokenCollector collector = TypeTokenCollector.TOKENS;
            Object[] tokenArray = {typeToken};
            IndexedListIterator emptyIterator = ImmutableListBase.EMPTY_LIST_ITERATOR;

            // The token array is null-checked before it is turned into a one-element immutable
            // list.
            ComposeCompositionHelper.checkElementsNotNull(tokenArray);
            ImmutableListBase tokens = ImmutableListBase.construct(1, tokenArray);

            HashMap map = new HashMap<>();

            for (Object element : tokens) {
                // Every type found is added as a key in map. The comparator below is built over
                // this same map, so sorting can only start once collection is done.
                collector.collectTypes(element, map);
            }

            ValueOrderComparator type = new ValueOrderComparator(2, map);

            Iterable conditionPredicate = map.keySet();
            IndexedListIterator empty = ImmutableListBase.EMPTY_LIST_ITERATOR;

            Collection keys;
            if (conditionPredicate instanceof Collection) {
                keys = (Collection) conditionPredicate;
            } else {
                Iterator iterator = conditionPredicate.iterator();
                ArrayList copied = new ArrayList();
                iterator.getClass();

                while (iterator.hasNext()) {
                    copied.add(iterator.next());
                }

                keys = copied;
            }

            // The keys are copied to an array before sorting, so the map itself is never
            // reordered.
            Object[] elements = keys.toArray();
            ComposeCompositionHelper.checkElementsNotNull(elements);

            Arrays.sort(elements, type);

            ArrayImmutableList sortedList = ImmutableListBase.construct(elements.length, elements);

            DelegatingIterable fluent = new DelegatingIterable(sortedList, sortedList);

            Iterable source;
            // Iterates the sorted list directly when the wrapper has a delegate, and the wrapper
            // itself otherwise.
            if (fluent.delegate != null) {
                source = fluent.delegate;
            } else {
                source = fluent;
            }

            Iterable filtered = new FilteredIterable(source, TypeTokenFilter.IGNORE_TYPE_VARIABLE_OR_WILDCARD, 0);
            FrozenSet result;
            // An existing unsorted FrozenSet is reused unless needsCopy asks for a copy. Any other
            // Collection is copied through fromArray.
            if (filtered instanceof Collection) {
                Collection collection = (Collection) filtered;
                if (collection instanceof FrozenSet && !(collection instanceof SortedSet)) {
                    result = (FrozenSet) collection;
                    if (result.needsCopy()) {
                        Object[] copy = collection.toArray();
                        result = FrozenSet.fromArray(copy.length, copy);
                    }
                } else {
                    Object[] copy = collection.toArray();
                    result = FrozenSet.fromArray(copy.length, copy);
                }
            } else {
                // A plain Iterable becomes the shared empty set when it has no elements, a
                // singleton for one, and a builder result for two or more.
                Iterator iterator = filtered.iterator();
                if (!iterator.hasNext()) {
                    result = ArrayFrozenSet.EMPTY;
                } else {
                    Object first = iterator.next();
                    if (!iterator.hasNext()) {
                        result = new SingletonFrozenSet(first);
                    } else {
                        FrozenSetBuilder builder = new FrozenSetBuilder();
                        builder.add(first);

                        do {
                            builder.add(iterator.next());
                        } while (iterator.hasNext());

                        result = builder.build();
                    }
                }
            }

            // Storing the result means later calls skip all of the work above until the object is
            // deserialized again.
            this.cachedTypes = result;
            return result;
        }
        return types;
    }
}
