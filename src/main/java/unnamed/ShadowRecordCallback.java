package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Records a shadow into its layer: the outline drawn with the node's blurred paint, moved in by two
 * blur radii (so the blur has room on every side) plus the shadow offset.
 */
public final class ShadowRecordCallback implements Function1<Object, Object> {
    public final float blur;
    public final float offsetX;
    public final float offsetY;
    public final ShapeOutline outline;
    public final BlurShadowModifier node;

    public ShadowRecordCallback(float blur, float offsetX, float offsetY, ShapeOutline outline, BlurShadowModifier node) {
        this.blur = blur;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.outline = outline;
        this.node = node;
    }

    @Override
    public Object invoke(Object layerScope) {
        Session scope = (Session) layerScope;
        float dx = 2.0f * blur + offsetX;
        float dy = 2.0f * blur + offsetY;
        scope.getDrawContext().transform.translate(dx, dy);
        try {
            DragListener.drawOutlineStroke(scope.getDrawContext().getCanvas(), outline, node.blurPaint);
        } finally {
            scope.getDrawContext().transform.translate(-dx, -dy);
        }
        return Unit.INSTANCE;
    }
}
