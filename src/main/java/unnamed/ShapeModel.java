package unnamed;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;

/**
 * A Material shape appearance (its ShapeAppearanceModel) as ShapeModelBuilder fills it: the
 * treatment and size of each corner and the treatment of each edge.
 */
public final class ShapeModel {
    public final int kind;
    public CornerTreatment topLeftCorner;
    public CornerTreatment topRightCorner;
    public CornerTreatment bottomRightCorner;
    public CornerTreatment bottomLeftCorner;
    public CornerSize topLeftCornerSize;
    public CornerSize topRightCornerSize;
    public CornerSize bottomRightCornerSize;
    public CornerSize bottomLeftCornerSize;
    public ActionRegistry topEdge;
    public ActionRegistry rightEdge;
    public ActionRegistry bottomEdge;
    public ActionRegistry leftEdge;

    public ShapeModel(int kind) {
        this.kind = kind;
    }
}
