package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * What a glass surface shows behind itself (the backdrop library's Backdrop): isActive tells
 * whether the drawing depends on where the surface sits, draw draws it into a draw scope with the
 * density, the surface's layout coordinates and an optional graphics-layer block.
 */
public interface Hook {
    boolean isActive();

    void draw(Session scope, Request3 density, PointerEventHolder coordinates, Function1 layerBlock);
}
