/*
 * Pairs a view with a map of captured property values and a pending list. Equality needs the same
 * view instance and equal maps.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

// Holds property information used to calculate Transition animator values.
public final class TransitionValues {
    public final View view;
    public final HashMap values = new HashMap();
    public final ArrayList pending = new ArrayList();

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TransitionValues) {
            TransitionValues transitionValues = (TransitionValues) obj;
            // Views compare by identity, so holders for equal but distinct views differ.
            if (this.view == transitionValues.view) {
                if (this.values.equals(transitionValues.values)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash mixes the two fields that equals uses, keeping them consistent. A null view
        // throws here.
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    @Override
    public final String toString() {
        String concat = Texts.concatBuilder("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n", "    view = ")
                .append(this.view).append("\n").toString().concat("    values:");
        HashMap hashMap = this.values;
        // Each key and value is appended after the values header, indented four spaces.
        for (String str : (Set<String>) hashMap.keySet()) {
            concat = concat + "    " + str + ": " + hashMap.get(str) + "\n";
        }
        return concat;
    }
}
