package unnamed;

import java.util.List;

/**
 * An animatable shape of a Lottie file (Lottie's AnimatableShapeValue): its keyframes (points),
 * each holding the shape's vertices and curves (Lottie's ShapeData).
 */
public final class ShapeValue {
    public final List points;

    public ShapeValue(List points) {
        this.points = points;
    }
}
