/*
 * Immutable pair of a display density and a font scale, compared and hashed by value; k returns
 * the density and h returns the font scale.
 */
package unnamed;

public final class DensityValues implements ComposeDensity {
    public final float density;
    public final float fontScale;

    public DensityValues(float density, float fontScale) {
        this.density = density;
        this.fontScale = fontScale;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DensityValues)) {
            return false;
        }
        DensityValues density = (DensityValues) obj;
        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which == would not do.
        return Float.compare(this.density, density.density) == 0 && Float.compare(this.fontScale, density.fontScale) == 0;
    }

    @Override
    public final int hashCode() {
        // Matches equals, since both rest on the same two Float hashes; density is weighted by 31
        // so swapped values hash differently.
        return Float.hashCode(this.fontScale) + (Float.hashCode(this.density) * 31);
    }

    @Override
    public final String toString() {
        // The text begins with "DensityImpl(density=", not the class name.
        StringBuilder sb = new StringBuilder("DensityImpl(density=");
        sb.append(this.density);
        sb.append(", fontScale=");
        return WidgetHelpers.appendFloatAndChar(sb, this.fontScale, ')');
    }

    @Override
    public final float k() {
        return this.density;
    }

    @Override
    public final float h() {
        return this.fontScale;
    }
}
