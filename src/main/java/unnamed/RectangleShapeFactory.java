/*
 * Creates a rectangle outline that starts at offset 0 and covers the given size. The layout
 * direction and density arguments are ignored.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

public final class RectangleShapeFactory implements ValueFactory {
    @Override
    public final ShapeOutline create(long size, LayoutDirection layoutDirection, Request3 density) {
        return new KeyWrapper(BinaryIo.rectOf(0L, size));
    }

    @Override
    public final String toString() {
        return "RectangleShape";
    }
}
