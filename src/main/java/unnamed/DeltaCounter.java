/*
 * Mutable holder for one int count with value equality. Two counters are equal when their counts
 * match, and the hash is Integer.hashCode of the count.
 */
package unnamed;

public final class DeltaCounter {

    public int count;

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeltaCounter)) return false;
        DeltaCounter rhs = (DeltaCounter) other;
        return this.count == rhs.count;
    }

    public int hashCode() {
        return Integer.hashCode(this.count);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeltaCounter(count=");
        return WidgetUtils.appendIntAndChar(sb, this.count, ')');
    }
}
