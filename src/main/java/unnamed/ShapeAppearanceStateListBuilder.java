package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.StateListCornerSize;

/**
 * Collects the items of a shape appearance state list ({@link StateListShapeAppearance};
 * Material's StateListShapeAppearanceModel.Builder): one shape per state set, in the order the
 * items come, the first item or one with no states being the default shape, and corner-size lists
 * that override the chosen shape's corners.
 */
public final class ShapeAppearanceStateListBuilder {
    private static final int INITIAL_CAPACITY = 10;
    private static final int GROW_CAPACITY = 10;

    public int stateCount;
    public ShapeAppearanceModel defaultShape;
    public int[][] stateSpecs;
    public ShapeAppearanceModel[] shapes;
    public StateListCornerSize topLeftSize;
    public StateListCornerSize topRightSize;
    public StateListCornerSize bottomLeftSize;
    public StateListCornerSize bottomRightSize;

    /** Starts over with no items and an empty default shape. */
    public void reset() {
        stateCount = 0;
        defaultShape = new ShapeAppearanceModel();
        stateSpecs = new int[INITIAL_CAPACITY][];
        shapes = new ShapeAppearanceModel[INITIAL_CAPACITY];
    }

    public ShapeAppearanceStateListBuilder addStateShape(int[] stateSet, ShapeAppearanceModel shape) {
        if (stateCount == 0 || stateSet.length == 0) {
            defaultShape = shape;
        }
        if (stateCount >= stateSpecs.length) {
            int[][] newSpecs = new int[stateCount + GROW_CAPACITY][];
            System.arraycopy(stateSpecs, 0, newSpecs, 0, stateCount);
            stateSpecs = newSpecs;
            ShapeAppearanceModel[] newShapes = new ShapeAppearanceModel[stateCount + GROW_CAPACITY];
            System.arraycopy(shapes, 0, newShapes, 0, stateCount);
            shapes = newShapes;
        }
        stateSpecs[stateCount] = stateSet;
        shapes[stateCount] = shape;
        stateCount++;
        return this;
    }

    /** The state list, or null when no item was added. */
    public StateListShapeAppearance build() {
        return stateCount == 0 ? null : new StateListShapeAppearance(this);
    }
}
