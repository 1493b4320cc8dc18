/*
 * Immutable path command holding the relative end offset of a reflected quadratic curve, with
 * value equality on both offsets.
 */
package unnamed;

public final class RelativeReflectiveQuad extends PathCommand {
    public final float dx;
    public final float dy;

    public RelativeReflectiveQuad(float dx, float dy) {
        super(1);
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelativeReflectiveQuad)) {
            return false;
        }
        RelativeReflectiveQuad relativeReflectiveQuad = (RelativeReflectiveQuad) other;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with hashCode.
        return Float.compare(this.dx, relativeReflectiveQuad.dx) == 0 && Float.compare(this.dy, relativeReflectiveQuad.dy) == 0;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 * hash(dx) + hash(dy), so swapping dx and dy gives a different hash in
        // general.
        return Float.hashCode(this.dy) + (Float.hashCode(this.dx) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("RelativeReflectiveQuadTo(dx=");
        sb.append(this.dx);
        sb.append(", dy=");
        // Produces text such as RelativeReflectiveQuadTo(dx=1.5, dy=-2.0).
        return WidgetHelpers.appendFloatAndChar(sb, this.dy, ')');
    }
}
