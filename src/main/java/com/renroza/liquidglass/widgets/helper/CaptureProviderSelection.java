package com.renroza.liquidglass.widgets.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class CaptureProviderSelection {
    private CaptureProviderSelection() {
        // Non-instantiable helper
    }

    /**
     * Narrows ids only when exactly ownerIds of them are selected; otherwise returns the same
     * array instance. With ids {1,2,3}, selected {1,3} and ownerIds 2, the result is {1,3}.
     * Duplicate ids count once per occurrence.
     */
    public static int[] instances(int[] ids, Set<Integer> selected, int ownerIds) {
        int selectedCount = 0;
        int length = ids.length;
        for (int index = 0; index < length; index++) {
            if (selected.contains(ids[index])) {
                selectedCount++;
            }
        }

        // Only when the selected count matches the owner count are the ids narrowed to the selected ones.
        if (ownerIds > 0 && selectedCount == ownerIds) {
            return Arrays.stream(ids)
                    .filter(selected::contains)
                    .toArray();
        }
        return ids;
    }

    /**
     * Every rejection yields null, never an empty set.
     */
    public static Set<String> select(Collection<String> compatible,
                                     Collection<String> built,
                                     String preferred) {
        if (compatible == null
                || compatible.isEmpty()
                || preferred == null){
            return null;
        }

        Set<String> compatibleSet = new HashSet<>(compatible);
        // A single blank or null entry rejects the whole selection.
        if (compatibleSet.contains("") || compatibleSet.contains(null)) return null;

        // The preferred entry must be present and every entry must be among the built ones.
        if (!compatibleSet.contains(preferred)) return null;
        if (!new HashSet<>(built).containsAll(compatibleSet)) return null;
        return compatibleSet;
    }
}
