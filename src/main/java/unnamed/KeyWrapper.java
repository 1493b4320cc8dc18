/*
 * Outline shape backed by a single RectBounds. Equality and hashing go to that rectangle, and it
 * is returned unchanged as the shape's rectangle form.
 */
package unnamed;

public final class KeyWrapper extends ShapeOutline {
    public final RectBounds key;

    public KeyWrapper(RectBounds key) {
        this.key = key;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof KeyWrapper) {
            return this.key.equals(((KeyWrapper) o).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final RectBounds toRect() {
        return this.key;
    }
}
