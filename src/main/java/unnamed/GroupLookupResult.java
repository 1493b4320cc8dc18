package unnamed;

import java.util.List;

/**
 * Where in a composition a value was found: the keys of the groups it sits in, innermost first
 * and continued by where the composer is now, and the owner of the composition.
 */
public final class GroupLookupResult {
    public final List groupKeys;
    public final Object owner;

    public GroupLookupResult(List groupKeys, Object owner) {
        this.groupKeys = groupKeys;
        this.owner = owner;
    }
}
