package unnamed;

/**
 * Changes the transform of a draw scope's canvas (Compose DrawTransform): moves it, shrinks its
 * drawing area by insets, scales it about a pivot.
 */
public interface DrawTransformer {
    void translate(float dx, float dy);

    void resizeBounds(float left, float top, float right, float bottom);

    void applyTransform(float scaleX, float scaleY, long pivot);
}
