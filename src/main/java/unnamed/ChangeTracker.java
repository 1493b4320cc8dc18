package unnamed;

import androidx.collection.MutableIntSet;

/**
 * The semantics ids that autofill currently shows (reported entered and not yet exited).
 */
public final class ChangeTracker {
    public final MutableIntSet shownIds = new MutableIntSet();
}
