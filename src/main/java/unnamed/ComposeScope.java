package unnamed;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

/**
 * A backdrop that a layout records its own drawing into (the backdrop library's LayerBackdrop):
 * layer holds the recording, coordinates the layout coordinates of the recorded layout while it
 * is placed.
 */
public class ComposeScope implements Hook {
    public GraphicsLayer layer;
    public final MutableState coordinates = ComposeCompositionHelper.mutableStateOf(null);

    /** The recording is drawn relative to where the surface sits, so it depends on coordinates. */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Draws the recorded layer into scope, moved by the offset from the surface (coordinates) to
     * the recorded layout in the window; nothing while either is not placed or nothing is
     * recorded. The layer block belongs to the surface's own layer, not to the recording.
     */
    @Override
    public void draw(Session scope, Request3 density, PointerEventHolder coordinates, Function1 layerBlock) {
        GraphicsLayer recording = this.layer;
        Object recorded = this.coordinates.getValue();
        if (recording == null || recorded == null || !(coordinates instanceof PointerEvent)) {
            return;
        }
        RectBounds from = CoroutineBuilder.windowBoundsOf((PointerEvent) recorded, false);
        RectBounds to = CoroutineBuilder.windowBoundsOf((PointerEvent) coordinates, false);
        float dx = from.left - to.left;
        float dy = from.top - to.top;
        MultiRoleAdapter transform = scope.getDrawContext().transform;
        transform.translate(dx, dy);
        try {
            recording.draw(scope.getDrawContext().getCanvas());
        } finally {
            transform.translate(-dx, -dy);
        }
    }
}
