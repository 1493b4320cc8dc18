/*
 * Value type holding a Length2 mass: equality, hash code and string form all come from that one
 * field, so two targets with equal masses are interchangeable as map keys.
 */
package unnamed;

public final class WeightTarget extends AbstractTarget {

    public final Length2 mass;

    public WeightTarget(Length2 mass) {
        this.mass = mass;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WeightTarget)) return false;
        return mass.equals(((WeightTarget) other).mass);
    }

    @Override
    public final int hashCode() {
        return mass.hashCode();
    }

    @Override
    public final String toString() {
        return "WeightTarget(mass=" + mass + ")";
    }
}
