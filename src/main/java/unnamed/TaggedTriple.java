/*
 * Holds a String tag and two nullable values as one serializable value with field-wise equality, a
 * matching hash and "(tag, first, second)" text.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class TaggedTriple implements Serializable {
    public final String tag;
    public final Object first;
    public final Object second;

    /**
     * Only Strings are accepted, though the value fields are typed Object.
     */
    public TaggedTriple(String tag, String first, String second) {
        this.tag = tag;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TaggedTriple) {
            TaggedTriple taggedTriple = (TaggedTriple) obj;
            // tag is dereferenced here and in hashCode, so a null tag throws there, while the two
            // values are compared null-safely.
            if (this.tag.equals(taggedTriple.tag) && Intrinsics.areEqual(this.first, taggedTriple.first) && Intrinsics.areEqual(this.second, taggedTriple.second)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.tag.hashCode() * 31;
        Object firstValue = this.first;
        int secondHash = 0;
        // The hash combines the three fields as 31 × (31 × tag hash + first hash) + second hash,
        // with a null value counting as 0. For example, tag hash 1, first hash 2 and null second
        // give (31 + 2) × 31 = 1023.
        int combined = (hashCode + (firstValue == null ? 0 : firstValue.hashCode())) * 31;
        Object secondValue = this.second;
        if (secondValue != null) {
            secondHash = secondValue.hashCode();
        }
        return combined + secondHash;
    }

    @Override
    public final String toString() {
        String tagValue = this.tag;
        Object firstValue = this.first;
        Object secondValue = this.second;
        // A null value appears as "null", so ("t", null, "b") prints (t, null, b).
        StringBuilder sb = new StringBuilder("(");
        sb.append(tagValue);
        sb.append(", ");
        sb.append(firstValue);
        sb.append(", ");
        sb.append(secondValue);
        sb.append(")");
        return sb.toString();
    }
}
