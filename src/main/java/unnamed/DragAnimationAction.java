package unnamed;

/**
 * Drag handler that moves the animatable's value by the horizontal drag divided by scale.
 */
public final class DragAnimationAction implements ff1 {
    public final p03 expanded;
    public final float scale;
    public final boolean reverse;
    public final rk3 animatable;

    public DragAnimationAction(float scale, boolean reverse, p03 expanded, rk3 animatable) {
        this.scale = scale;
        this.reverse = reverse;
        this.expanded = expanded;
        this.animatable = animatable;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        WallpaperRenderer wallpaperRenderer = (WallpaperRenderer) obj;
        WallpaperModel wallpaperModel = (WallpaperModel) obj2;
        sa3 offset = (sa3) obj3;
        // The upper 32 bits of the packed offset hold the horizontal component
        float dragDelta = Float.intBitsToFloat((int) (offset.a >> 32)) / this.scale;
        boolean reverse = this.reverse;
        p03 expanded = this.expanded;
        // Expanded turns true on the first nonzero horizontal drag; it is never reset here.
        if (!(Boolean) expanded.getValue()) {
            expanded.setValue(!(Float.intBitsToFloat((int) (offset.a >> 32)) == 0.0f));
        }
        // Clamp to [0, 1]; NaN passes through unchanged
        float value = reverse ? this.animatable.h() + dragDelta : this.animatable.h() - dragDelta;
        // With scale 200, a 50 px drag gives 0.25; from 0.5 the non-reverse value is 0.25.
        if (value < 0.0f) {
            value = 0.0f;
        } else if (value > 1.0f) {
            value = 1.0f;
        }
        this.animatable.i(value);
        return j75.a;
    }
}
