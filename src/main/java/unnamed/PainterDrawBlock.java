package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Records an inner shadow into its layer: the outline, moved by the shadow offset, drawn with the
 * node's paint.
 */
public final class PainterDrawBlock implements Function1<Object, Object> {
    public final ShapeOutline outline;
    public final PathWrapper path;
    public final CachedPainterNode node;
    public final float offsetX;
    public final float offsetY;

    public PainterDrawBlock(ShapeOutline outline, PathWrapper path, CachedPainterNode node, float offsetX, float offsetY) {
        this.outline = outline;
        this.path = path;
        this.node = node;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public Object invoke(Object layerScope) {
        Session scope = (Session) layerScope;
        scope.getDrawContext().transform.translate(offsetX, offsetY);
        try {
            DragListener.drawOutlineStroke(scope.getDrawContext().getCanvas(), outline, node.brushState);
        } finally {
            scope.getDrawContext().transform.translate(-offsetX, -offsetY);
        }
        return Unit.INSTANCE;
    }
}
