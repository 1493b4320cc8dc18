/*
 * Describes a blur with separate horizontal and vertical radii as a value object that compares by
 * both radii, and turns it into a platform RenderEffect on demand.
 */
package unnamed;

import android.graphics.RenderEffect;

public final class BlurEffect extends RenderEffectSpec {
    public final float radiusX;
    public final float radiusY;

    public BlurEffect(float radiusX, float radiusY) {
        super(5);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;

        }
        BlurEffect other = obj instanceof BlurEffect ? ((BlurEffect)obj) : null;
        if (other==null) {
            return false;

        }
        if (this.radiusX != other.radiusX) {
            return false;

        }
        if (this.radiusY != other.radiusY) {
            return false;

        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Adds a constant term to WidgetUtils.mixHash of radiusX's float hash times 31 and
        // radiusY.
        return Integer.hashCode(3) + WidgetUtils.mixHash(Float.hashCode(this.radiusX) * 31, this.radiusY, 31);
    }

    @Override
    public final RenderEffect createRenderEffect() {
        // When both radii are zero, a zero offset effect is used instead of a blur, leaving
        // content in place; e.g. (0, 0) yields the offset effect while (0, 4) still blurs
        // vertically by 4.
        RenderEffect effect = this.radiusX == 0f&&this.radiusY == 0f ? RenderEffect.createOffsetEffect(0f, 0f) : RenderEffect.createBlurEffect(this.radiusX, this.radiusY, ArrayUtils.tileModeOf(3));
        return effect;
    }

    @Override
    public final String toString() {
        return "BlurEffect(renderEffect=null, radiusX=" + this.radiusX + ", radiusY=" + this.radiusY + ", edgeTreatment=Decal)";
    }

}
