package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.collection.MutableScatterMap;

/**
 * What applying a composition's ops remembers and forgets (Compose RememberEventDispatcher):
 * values entering the composition move from abandoning to remembering, values leaving it are
 * collected by forgetting. scope holds the values of the composition that ops look up by key.
 */
public final class OpState {
    public final HashSet abandoning = new HashSet();
    public final ArrayList remembering = new ArrayList();
    public final ArrayList forgotten = new ArrayList();
    public MutableScatterMap scope;

    /** Records that value left the composition; it stops being remembered. */
    public final void forgetting(Object value) {
        if (!remembering.remove(value)) {
            forgotten.add(value);
        }
        abandoning.remove(value);
    }
}
