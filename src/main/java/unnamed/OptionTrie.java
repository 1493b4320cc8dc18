package unnamed;

import java.util.AbstractList;

import okio.ByteString;

/**
 * A set of byte strings to select among with a trie (Okio's Options, as AppUtilsKt.buildTrie
 * builds it): byteStrings in the caller's order, and the trie that maps a prefix of the input to
 * the index of the option it starts with (see buildTrieLevel for its layout).
 */
public final class OptionTrie extends AbstractList {
    public final ByteString[] byteStrings;
    public final int[] trie;

    public OptionTrie(ByteString[] byteStrings, int[] trie) {
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    @Override
    public Object get(int index) {
        return byteStrings[index];
    }

    @Override
    public int size() {
        return byteStrings.length;
    }
}
