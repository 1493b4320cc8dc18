/*
 * Exposes one of two read-only lists, chosen by the constructor. Kind 1 is a reversed view over a
 * wrapped list. Kind 0 lists the groups of a MatchHolder's Matcher: group 0 is the whole match,
 * followed by each capture group, and an unmatched group reads as "". Size, lookup and iteration
 * all branch on kind, and the base class's search methods go through get and getSize.
 */
package unnamed;

import kotlin.collections.AbstractList;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;

public final class RegexGroupList extends AbstractList {
    public final int kind;
    public final Object source;

    public RegexGroupList(List list) {
        super();
        this.kind = 1;
        this.source = list;
    }

    public RegexGroupList(MatchHolder matchResult) {
        super();
        this.kind = 0;
        this.source = matchResult;
    }

    @Override
    public final int getSize() {
        switch(kind) {
            case 1:
                return ((List)source).size();
            default:
                // Adds 1 for group 0: a pattern with two capture groups gives size 3.
                return ((Matcher)((MatchHolder)source).matcher).groupCount() + 1;
        }
    }

    @Override
    public boolean contains(Object element) {
        switch(kind) {
            case 1:
                return super.contains(element);
            default:
                // Group values are always Strings, so any other element is reported absent without
                // searching.
                if (!(element instanceof String)) {
                    return false;
                }
                return super.contains((String)element);
        }
    }

    @Override
    public final Object get(int index) {
        switch(kind) {
            case 1:
                // Reversed view over the wrapped list
                var v = (List)source;
                // Indices run from 0 to the last index; anything outside throws, with the valid
                // range in the message.
                if (index < 0 || index > CollectionsKt.getLastIndex(this)) {
                    throw new IndexOutOfBoundsException(StringFormatter.buildMessage(index, "Element index ", " must be in range [")
                            .append(new IntProgression(0, CollectionsKt.getLastIndex(this), 1)).append("].").toString());
                }
                // Mirrors the index: over [a, b, c], get(0) returns c and get(2) returns a.
                return v.get(CollectionsKt.getLastIndex(this) - index);
            default:
                var matchResult = ((Matcher)((MatchHolder)source).matcher).group(index);
                // Matcher.group returns null for a group that took no part in the match; it is
                // mapped to "" so the list never holds null.
                return matchResult != null ? matchResult : "";
        }
    }

    @Override
    public int indexOf(Object element) {
        switch(kind) {
            case 1:
                return super.indexOf(element);
            default:
                if (!(element instanceof String)) {
                    return -1;
                }
                return super.indexOf((String)element);
        }
    }

    @Override
    public Iterator iterator() {
        switch(kind) {
            case 1:
                // Kind 1 iterates with ListIteratorImpl from the given start, which reads through
                // this list's reversed get.
                return new ListIteratorImpl(this, 0);
            default:
                return super.iterator();
        }
    }

    @Override
    public int lastIndexOf(Object element) {
        switch(kind) {
            case 1:
                return super.lastIndexOf(element);
            default:
                if (!(element instanceof String)) {
                    return -1;
                }
                return super.lastIndexOf((String)element);
        }
    }

    @Override
    public ListIterator listIterator() {
        switch(kind) {
            case 1:
                return new ListIteratorImpl(this, 0);
            default:
                return super.listIterator();
        }
    }

    @Override
    public ListIterator listIterator(int index) {
        switch(kind) {
            case 1:
                return new ListIteratorImpl(this, index);
            default:
                return super.listIterator(index);
        }
    }
}
