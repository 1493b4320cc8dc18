package unnamed;

import androidx.collection.MutableScatterMap;

/**
 * A map from a key to one value or several (Compose's MultiValueMap): map holds a key's value
 * alone, or a MutableObjectList of its values once there are more than one.
 */
public final class GroupedLookup {
    public final MutableScatterMap map;

    public GroupedLookup(MutableScatterMap map) {
        this.map = map;
    }
}
