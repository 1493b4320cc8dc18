package unnamed;

import androidx.collection.MutableScatterMap;

/**
 * The semantics of one node (Compose SemanticsConfiguration): properties maps semantics keys to
 * values; mergeDescendants makes the node speak for its subtree, clearingSemantics hides what its
 * descendants say.
 */
public final class SemanticsConfig {
    public final MutableScatterMap properties = new MutableScatterMap();
    public boolean mergeDescendants;
    public boolean clearingSemantics;

    public SemanticsConfig copy() {
        SemanticsConfig copy = new SemanticsConfig();
        copy.mergeDescendants = mergeDescendants;
        copy.clearingSemantics = clearingSemantics;
        copy.properties.putAll(properties);
        return copy;
    }

    /** Takes over the child's properties that this config does not have itself. */
    public void mergeFrom(SemanticsConfig child) {
        for (Object item : child.properties.asMap().entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) item;
            if (!properties.containsKey(entry.getKey())) {
                properties.set(entry.getKey(), entry.getValue());
            }
        }
    }
}
