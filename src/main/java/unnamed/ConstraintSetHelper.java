package unnamed;

import android.content.res.TypedArray;

/**
 * Attribute helper of the constraint-set transform attributes (LiquidGlassAttributes): an id-or-
 * number attribute is read as a resource id, and as a plain integer when it holds no id.
 */
public final class ConstraintSetHelper {
    private ConstraintSetHelper() {
    }

    public static int lookupId(TypedArray array, int index, int defaultValue) {
        int id = array.getResourceId(index, defaultValue);
        if (id == -1) {
            id = array.getInt(index, -1);
        }
        return id;
    }
}
