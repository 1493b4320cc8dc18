/*
 * Equality uses Intrinsics.areEqual on the wrapped values, so two wrappers of null are equal and
 * hash to 0. A wrapper of 5 prints as Value(5).
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

// Boxes a value: equality and hash follow the boxed value, and a Marker prints as itself.
public final class WrappedValue {
    public static final Sentinel SENTINEL = new Sentinel();
    public final Object value;

    public WrappedValue(Object value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof WrappedValue){
            // A wrapper never equals the bare value it holds, because comparing WrappedValue(x)
            // with x falls through to false.
            if (Intrinsics.areEqual(this.value, ((WrappedValue) other).value)) return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object obj = this.value;
        return obj == null? 0 : obj.hashCode();
    }

    @Override
    public final String toString() {
        Object obj = this.value;
        return obj instanceof Marker?obj.toString() : "Value(" + obj + ')';
    }
}
