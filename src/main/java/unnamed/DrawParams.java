/*
 * Mutable holder of a density, layout direction, canvas and packed long size, compared by value
 * across all four fields.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;
import kotlin.jvm.internal.Intrinsics;

public final class DrawParams {

    public DrawSink canvas;

    /**
     * Fields are public and mutable, so changing one while the object is a key in a hash-based set
     * or map leaves it under a stale hash.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DrawParams)) return false;
        DrawParams that = (DrawParams) other;

        return Intrinsics.areEqual(this.density, that.density)
                && this.layoutDirection == that.layoutDirection
                && Intrinsics.areEqual(this.canvas, that.canvas)
                && ColorValue.areEqual(this.size, that.size);
    }

    public LayoutDirection layoutDirection;
    public Request3 density;
    public long size;

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain over the fields equals compares; unlike equals, it
        // throws NullPointerException when density, layoutDirection or canvas is null.
        int result = density.hashCode();
        result = 31 * result + layoutDirection.hashCode();
        result = 31 * result + canvas.hashCode();
        return 31 * result + Long.hashCode(size);
    }

    @Override
    public String toString() {
        return "DrawParams(" +
                "density=" + density +
                ", layoutDirection=" + layoutDirection +
                ", canvas=" + canvas +
                ", size=" + ColorValue.asString(size) +
                ')';
    }
}
