/*
 * Value type for a path command that carries two points, (x1, y1) and (x2, y2), and passes the
 * fixed code 2 to PathCommand. equals uses Float.compare, so NaN equals NaN and 0.0 differs from
 * -0.0, which matches Float.hashCode.
 */
package unnamed;

public final class ReflectiveCurveToData extends PathCommand {

    public final float x1;

    public final float y1;

    public final float x2;

    public final float y2;

    public ReflectiveCurveToData(float x1, float y1, float x2, float y2) {
        super(2);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReflectiveCurveToData)) return false;
        ReflectiveCurveToData rhs = (ReflectiveCurveToData) other;
        if (Float.compare(this.x1, rhs.x1) != 0) return false;
        if (Float.compare(this.y1, rhs.y1) != 0) return false;
        if (Float.compare(this.x2, rhs.x2) != 0) return false;
        return Float.compare(this.y2, rhs.y2) == 0;
    }

    public int hashCode() {
        // The hash is built with multiplier 31 over x1, y1, x2 and y2 in that order, the same
        // order equals checks them.
        int result = Float.hashCode(this.x1);
        result = 31 * result + Float.hashCode(this.y1);
        result = 31 * result + Float.hashCode(this.x2);
        return 31 * result + Float.hashCode(this.y2);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ReflectiveCurveTo(x1=");
        sb.append(this.x1);
        sb.append(", y1=");
        sb.append(this.y1);
        sb.append(", x2=");
        sb.append(this.x2);
        sb.append(", y2=");
        return WidgetHelpers.appendFloatAndChar(sb, this.y2, ')');
    }
}
