package unnamed;

public interface ShapeAppearanceReceiver {
    /**
     * Implementers take a new shape appearance model to apply.
     */
    void setShapeAppearanceModel(ph4 shapeAppearanceModel);
}
