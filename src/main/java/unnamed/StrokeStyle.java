/*
 * A value type for stroke width, miter, cap and join, with field-by-field equality, a hash over
 * the same fields and a readable description.
 */
package unnamed;

public final class StrokeStyle extends ArrayUtils {
    public final float width;
    public final float miter;
    public final int cap;
    public final int join;

    public StrokeStyle(float width, float miter, int cap, int join) {
        this.width = width;
        this.miter = miter;
        this.cap = cap;
        this.join = join;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof StrokeStyle)) {
            return false;
        }
        object = (StrokeStyle)object;
        // Floats are compared with !=, so a NaN width or miter makes two distinct instances
        // unequal even when every field matches.
        if (this.width != ((StrokeStyle)object).width) {
            return false;
        }
        if (this.miter != ((StrokeStyle)object).miter) {
            return false;
        }
        if (this.cap != ((StrokeStyle)object).cap) {
            return false;
        }
        return this.join == ((StrokeStyle)object).join;
    }

    @Override
    public final int hashCode() {
        // Combines width, miter, cap and join in that order, each step with multiplier 31.
        int n = StringFormatter.mixFloat(Float.hashCode(this.width) * 31, this.miter, 31);
        n = StringFormatter.mixInt(this.cap, n, 31);
        return StringFormatter.mixInt(this.join, n, 31);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder().append("Stroke(width=");
        float f = this.width;
        stringBuilder = stringBuilder.append(f).append(", miter=");
        f = this.miter;
        stringBuilder = stringBuilder.append(f).append(", cap=");
        int n = this.cap;
        // Cap codes 0, 1 and 2 print as Butt, Round and Square, and join codes print as Miter,
        // Round and Bevel. Any other code prints Unknown, and pathEffect always prints as null.
        String string = n == 0 ? "Butt" : (n == 1 ? "Round" : (n == 2 ? "Square" : "Unknown"));
        stringBuilder = stringBuilder.append(string).append(", join=");
        n = this.join;
        string = n == 0 ? "Miter" : (n == 1 ? "Round" : (n == 2 ? "Bevel" : "Unknown"));
        return stringBuilder.append(string).append(", pathEffect=null").append(')').toString();
    }
}
