/*
 * Collects the four corner treatments, four corner sizes and four edges of a shape and copies them
 * into a new ShapeModel in build. The no-argument constructor starts with rounded treatments of
 * size 0 and ActionRegistry(0) edges, while the int constructor leaves every field null. build
 * copies references only, so a model shares its part objects with the builder, and later field
 * assignments on the builder do not reach models that were already built.
 */
package unnamed;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

public final class ShapeModelBuilder {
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

    public ShapeModelBuilder() {
        this.topLeftCorner = new RoundedCornerTreatment();
        this.topRightCorner = new RoundedCornerTreatment();
        this.bottomRightCorner = new RoundedCornerTreatment();
        this.bottomLeftCorner = new RoundedCornerTreatment();
        // A rounded corner of absolute size 0 draws as a square corner until a size is set.
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topEdge = new ActionRegistry(0);
        this.rightEdge = new ActionRegistry(0);
        this.bottomEdge = new ActionRegistry(0);
        this.leftEdge = new ActionRegistry(0);
    }

    public final ShapeModel build() {
        // Each field is assigned one by one, so a builder made with the int constructor produces a
        // model whose parts are all null unless they were set first.
        ShapeModel model = new ShapeModel(0);
        model.topLeftCorner = this.topLeftCorner;
        model.topRightCorner = this.topRightCorner;
        model.bottomRightCorner = this.bottomRightCorner;
        model.bottomLeftCorner = this.bottomLeftCorner;
        model.topLeftCornerSize = this.topLeftCornerSize;
        model.topRightCornerSize = this.topRightCornerSize;
        model.bottomRightCornerSize = this.bottomRightCornerSize;
        model.bottomLeftCornerSize = this.bottomLeftCornerSize;
        model.topEdge = this.topEdge;
        model.rightEdge = this.rightEdge;
        model.bottomEdge = this.bottomEdge;
        model.leftEdge = this.leftEdge;
        return model;
    }

    public final void setAllCornerSizes(float size) {
        // Each corner gets its own new AbsoluteCornerSize with the same value in pixels, replacing
        // any earlier per-corner sizes.
        this.topLeftCornerSize = new AbsoluteCornerSize(size);
        this.topRightCornerSize = new AbsoluteCornerSize(size);
        this.bottomRightCornerSize = new AbsoluteCornerSize(size);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(size);
    }

    // Leaves every part unset
    public ShapeModelBuilder(int i) {
    }
}
