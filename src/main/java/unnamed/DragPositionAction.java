package unnamed;

import kotlin.Unit;

/**
 * Moves the renderer's position by the horizontal drag divided by scale, then launches a block on
 * the scope with the target and offset.
 */
public final class DragPositionAction implements ff1 {
    public final zb target;
    public final boolean forward;
    public final float scale;
    public final qg0 scope;
    public final int maxIndex;

    public DragPositionAction(float scale, boolean forward, int maxIndex, qg0 targetHost, zb target) {
        this.scale = scale;
        this.forward = forward;
        this.maxIndex = maxIndex;
        this.scope = targetHost;
        this.target = target;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        WallpaperRenderer wallpaperRenderer = (WallpaperRenderer) obj;
        WallpaperModel wallpaperModel = (WallpaperModel) obj2;
        sa3 offset = (sa3) obj3;
        // Move by the scaled horizontal drag, kept within [0, maxIndex - 1]
        float position = wallpaperRenderer.getPosition() + ((Float.intBitsToFloat((int) (offset.a >> 32)) / this.scale) * (this.forward ? 1.0f : -1.0f));
        float maxPosition = this.maxIndex - 1;
        if (position < 0.0f) {
            position = 0.0f;
        }
        // The lower bound is applied first, so a maxIndex of 0 or less still ends at maxIndex - 1.
        // A NaN position passes both checks.
        wallpaperRenderer.setPosition(!(position > maxPosition) ? position : maxPosition);
        zb target = this.target;
        SuspendBlock block = new SuspendBlock(target, offset, null, 12);
        ps5.B(this.scope, null, null, block, 3);
        return Unit.INSTANCE;
    }

}
