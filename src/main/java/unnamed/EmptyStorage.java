package unnamed;

import androidx.collection.MutableObjectIntMap;

/** The empty dependency table that a derived-state record starts with; nothing writes to it. */
public final class EmptyStorage {
    public static final MutableObjectIntMap TABLE = new MutableObjectIntMap(0);

    private EmptyStorage() {
    }
}
