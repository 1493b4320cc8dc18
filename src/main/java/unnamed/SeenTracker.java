/*
 * Pairs a listener with two sets of IDs, named seen and pending. Both are raw-typed and start
 * empty.
 */
package unnamed;

import java.util.HashSet;

public final class SeenTracker {

    public final HashSet seenIds = new HashSet();
    public final SeenListener listener;
    public final HashSet pendingIds = new HashSet();

    public SeenTracker(SeenListener listener) {
        this.listener = listener;
    }
}
