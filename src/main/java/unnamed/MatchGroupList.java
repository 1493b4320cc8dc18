/*
 * Read-only collection with two modes chosen by kind. Kind 0 lists the groups of a regex match
 * held by a MatchHolder's Matcher, and any other kind exposes the values of a PersistentHashMap.
 * Each overridden method switches on kind and casts source to match, so a source of the wrong type
 * fails with ClassCastException in the methods that cast it. In match mode, iteration maps group
 * indexes through a ResumeCallback, and getGroup turns one index into a MatchGroup.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMap;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNode;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeBaseIterator;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeValuesIterator;

import kotlin.collections.AbstractCollection;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchGroup;

public final class MatchGroupList extends AbstractCollection {
    /**
     * Selects the mode: 0 for match groups, any other value for map values.
     */
    public final int kind;
    public final Object source;

    public MatchGroupList(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean contains(Object element) {
        switch (this.kind) {
            case 0:
                // Null is accepted as a missing group; other foreign types are not
                if (element != null && !(element instanceof MatchGroup)) {
                    return false;
                }
                // Falls back to the base search, which walks iterator() and compares each group,
                // null included.
                return super.contains((MatchGroup) element);
            default:
                return ((PersistentHashMap) this.source).containsValue(element);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                Object empty = IntRange.Companion.getEMPTY();
                // Indexes run from 0 to groupCount inclusive, so group 0, the whole match, comes
                // first; a pattern with two groups yields 0, 1 and 2.
                IntRange range = new IntRange(0, size() - 1);
                Sequence flow = SequencesKt.map(CollectionsKt.asSequence(range), new ResumeCallback(10, this));
                return flow.iterator();
            default:
                TrieNode stateFlow = ((PersistentHashMap) this.source).getNode$runtime();
                TrieNodeBaseIterator[] slotArray = new TrieNodeBaseIterator[8];
                for (int index = 0; index < 8; index++) {
                    slotArray[index] = new TrieNodeValuesIterator();
                }
                // StateIterator starts from the map's root node with a fresh array of eight
                // TrieNodeValuesIterator slots.
                return new StateIterator(stateFlow, slotArray);
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (this.kind) {
            case 0:
                // A match always has group 0, so this mode is never empty.
                return false;
            default:
                return super.isEmpty();
        }
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0:
                // The + 1 counts group 0 alongside the numbered groups.
                return ((Matcher) ((MatchHolder) this.source).matcher).groupCount() + 1;
            default:
                PersistentHashMap matchResultData = (PersistentHashMap) this.source;
                return matchResultData.getSize();
        }
    }

    public MatchGroup getGroup(int groupIndex) {
        Matcher matcher = (Matcher) ((MatchHolder) this.source).matcher;
        // until excludes the end, so a span from 3 to 7 becomes 3..6; a group that took no part in
        // the match reports start -1 and yields null below.
        IntRange range = RangesKt.until(matcher.start(groupIndex), matcher.end(groupIndex));
        if (range.getFirst() >= 0) {
            String group = matcher.group(groupIndex);
            Objects.requireNonNull(group);
            return new MatchGroup(group, range);
        }
        return null;
    }
}
