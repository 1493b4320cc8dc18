package unnamed;

public final class RectangleShapeFactory implements ValueFactory {
    @Override
    public final ShapeOutline create(long size, nc2 layoutDirection, Request3 density) {
        // Ignores layout direction and density; the rectangle always starts at offset 0L and
        // covers size.
        return new KeyWrapper(BinaryIo.rectOf(0L, size));
    }

    @Override
    public final String toString() {
        return "RectangleShape";
    }
}
