/*
 * Builds a pointed notch: two straight lines meeting at a peak centred on the given position,
 * sized by the radius, which the constructor reduces by 0.001.
 */
package unnamed;

public final class NotchShape extends ActionRegistry {
    public final float radius;

    public NotchShape(float radius) {
        super(0);
        this.radius = radius - 0.001f;
    }

    @Override
    public final void createPath(float length, float center, float interpolation, com.google.android.material.shape.ShapePath builder) {
        double radius = this.radius;
        // halfWidth is r·√2/2, and rise works out to the same value, so both sides slope at 45
        // degrees. For radius 10 (stored as 9.999), halfWidth ≈ 7.07, top ≈ −4.14 and the path
        // starts at y ≈ 2.93.
        float halfWidth = (float)(Math.sqrt(2.0) * radius / 2.0);
        float rise = (float)Math.sqrt(Math.pow(radius, 2.0) - Math.pow(halfWidth, 2.0));
        double top = radius - radius * Math.sqrt(2.0);
        builder.reset(center - halfWidth, (float)top + rise, 270.0f, 0.0f);
        builder.lineTo(center, (float)top);
        builder.lineTo(center + halfWidth, (float)top + rise);
    }
}
