/*
 * An immutable pair with value equality. equals compares both slots null-safely through
 * Intrinsics.areEqual, and hashCode is first's hash times 31 plus second's, with null hashing to
 * 0, so equal pairs hash alike.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class Pair2 implements Serializable {

    public final Object first;
    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ")";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair2)) return false;
        Pair2 other = (Pair2) o;
        if (!Intrinsics.areEqual(first, other.first)) return false;
        return Intrinsics.areEqual(second, other.second);
    }

    @Override
    public final int hashCode() {
        Object f = first;
        Object l = second;
        return (f == null ? 0 : f.hashCode()) * 31 + (l != null ? l.hashCode() : 0);
    }
}
